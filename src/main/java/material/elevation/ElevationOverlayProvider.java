/*
 * Tints surface colours to show elevation. The constructor reads the overlay switch, overlay
 * colour and surface colour from the theme, plus the screen density. compositeOverlay blends the
 * overlay over a colour only when the switch is on and the colour matches the theme surface,
 * ignoring alpha; any other colour is returned unchanged.
 */
package material.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import androidx.core.graphics.ColorUtils;

import com.alipay.sdk.app.PayResultActivity;

import material.AttrRes;

/**
 * Provides elevation overlay calculations.
 */

public class ElevationOverlayProvider {

    public final int surfaceColor;

    public final boolean enabled;

    public final int overlayColor;

    public final float density;

    public ElevationOverlayProvider(Context context) {
        this.enabled =
                PayResultActivity.Utils.resolveBoolean(context, AttrRes.elevationOverlayEnabled, false);
        this.overlayColor = PayResultActivity.Utils.getAttrColor(context, AttrRes.elevationOverlayColor, 0);
        this.surfaceColor = PayResultActivity.Utils.getAttrColor(context, AttrRes.colorSurface, 0);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
    }

    public int compositeOverlay(int surfaceColor, float elevation) {
        if (enabled && isSurfaceColor(surfaceColor)) {
            surfaceColor = compositeOverlayIfNeeded(surfaceColor, elevation);
        }
        return surfaceColor;
    }

    private int compositeOverlayIfNeeded(int backgroundColor, float elevation) {
        float elevationOverlayAlphaRatio = calculateOverlayAlphaRatio(elevation);
        int colorAlpha = Color.alpha(backgroundColor);
        // Blending happens on the opaque colour and the original alpha is restored afterwards, so
        // a half-transparent surface stays half-transparent.
        int colorWithAlpha = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int compositeColor =
                PayResultActivity.Utils.layerColor(colorWithAlpha, overlayColor, elevationOverlayAlphaRatio);
        return ColorUtils.setAlphaComponent(compositeColor, colorAlpha);
    }

    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    private float calculateOverlayAlphaRatio(float elevation) {
        if (density <= 0 || elevation <= 0) {
            return 0f;
        }
        // Elevation arrives in pixels and is converted to dp. Example: 16 px at density 2 is 8 dp,
        // and 4.5·ln(9)+2 ≈ 11.89 gives a ratio of about 0.119. Zero or negative input gives 0,
        // and the cap keeps the ratio at most 1.
        float dp = elevation / density;
        float ratio = (4.5f * (float) Math.log1p(dp)) + 2f;
        return Math.min(ratio / 100f, 1f);
    }

}
