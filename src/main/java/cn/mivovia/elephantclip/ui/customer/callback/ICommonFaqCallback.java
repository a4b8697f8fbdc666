package cn.mivovia.elephantclip.ui.customer.callback;

import cn.mivovia.elephantclip.ui.customer.bean.CommonProblem;

import net.melvovel.proxy.BaseCallback;

import java.util.List;

/**
 * 获取常见问题回调
 */
public interface ICommonFaqCallback extends BaseCallback {

    /**
     * 获取常见问题成功
     *
     * @param list 常见问题
     */
    void getSuccess(List<CommonProblem> list);

    /**
     * 获取常见问题失败
     */
    void getFailed();
}
