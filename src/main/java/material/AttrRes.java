package material;

/**
 * The material library's theme attributes read by material.elevation, under the names its code
 * uses.
 */
public final class AttrRes {

    /**
     * Field names must stay as the material.elevation code refers to them. The values come
     * straight from the library's R.attr.
     */
    public static final int elevationOverlayEnabled = com.google.android.material.R.attr.elevationOverlayEnabled;
    public static final int elevationOverlayColor = com.google.android.material.R.attr.elevationOverlayColor;
    public static final int colorSurface = com.google.android.material.R.attr.colorSurface;

    private AttrRes() {
    }
}
