/*
 * Requests one page of video works. It works like the picture request, with the page number and
 * page size appended to the service path as a query string.
 */
package cn.mivovia.elephantclip.ui.works.http;

import cn.mivovia.elephantclip.http.APIStore;

import http.request.HttpEvent;

/**
 * 获取视频加工的列表信息
 */
public class GetVideoWorksHttpEvent extends HttpEvent {

    // 加载数据条数
    public int pageSize;
    // 加载页数
    public int pageNum;

    @Override
    public String getBaseUrl() {
        return APIStore.BASE_URL;
    }

    @Override
    public String getServiceUrl() {
        return "project-service/api/v032/user/videoInfo" + getParams();
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /// 格式化数据
    private String getParams() {
        // With pageNum 1 and pageSize 10 this gives ?pageNum=1&pageSize=10; if neither setter is
        // called, both values are 0.
        return "?pageNum=" + getPageNum() + "&pageSize=" + getPageSize();
    }
}
