/*
 * Pixel sizes for the grid; ITEM_MARGIN, eight SPACING units, is subtracted from the screen width
 * before the width is split into three cells.
 */
package app.pick.util;

import com.alipay.sdk.app.PayResultActivity;

public class LayoutDimens {
    public static final int SPACING = PayResultActivity.Utils.dpToPx(7.0F);
    public static final int ITEM_MARGIN = SPACING * 8;
}
