package app.common.base.manager;

import com.alipay.sdk.app.PayResultActivity;

import java.util.List;

/**
 * @ClassName WaterMarkManager
 * @Description 水印库: the watermark image URLs fetched at start-up
 *
 * The list is kept as JSON text in the pref "waterMarks", which WaterMarkDialog reads, so a
 * list fetched by the splash screen is not fetched again by the dialog.
 */
public class WaterMarkManager {

    public static final String KEY_WATER_MARKS = "waterMarks";

    public static WaterMarkManager instance = new WaterMarkManager();

    /**
     * Keeps the list's JSON text; an empty list changes nothing.
     */
    public synchronized void setWaterMarks(List<String> list, String json) {
        // An empty list returns before the write, so the JSON stored by an earlier fetch stays in
        // place.
        if (PayResultActivity.Utils.isEmpty(list)) {
            return;
        }
        PayResultActivity.Utils.putPreference(KEY_WATER_MARKS, json);
    }
}
