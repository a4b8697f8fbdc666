/*
 * Keeps watermark locations and bitmaps in one shared static instance, whose public lists any code
 * can read or replace.
 */
package app.ui.video.edit.watermark.model;

import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.WaterMarkBitMap;
import cn.mivovia.elephantclip.ui.editing.video.dewatermark.bean.WatermarkLocation;

import java.util.List;

/*
* 去水印缓存
* */
public class WatermarkCache {

    //每张图片的位置信息
    public List<WatermarkLocation> locations;

    //去水印的载体
    public List<WaterMarkBitMap> bitmaps;

    public static WatermarkCache instance = new WatermarkCache();
}
