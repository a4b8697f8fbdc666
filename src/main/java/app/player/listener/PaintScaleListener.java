/*
 * Drives the zoom-back animation started by PaintGestureListener.onScaleEnd: each frame zooms the
 * canvas to the animated value about the gesture's last focus.
 */
package app.player.listener;

import android.animation.ValueAnimator;

import cn.mivovia.elephantclip.ui.view.VideoPaintView;

/** 画笔缩放监听 */
public class PaintScaleListener implements ValueAnimator.AnimatorUpdateListener {

    public final PaintGestureListener gesture;

    public PaintScaleListener(PaintGestureListener paintGestureListener) {
        gesture = paintGestureListener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        // The fraction runs from 0 to 1, so a saved translation of 200 becomes 150 a quarter of
        // the way through and 0 at the end.
        float fraction = animation.getAnimatedFraction();
        final PaintGestureListener gestureLis = gesture;
        final VideoPaintView paintView = gestureLis.paintView;
        paintView.setDoodleScale(scale, paintView.toDoodleX(gestureLis.focusX), paintView.toDoodleY(gestureLis.focusY));
        // The translation saved at the start goes back to 0, where the picture is centred.
        paintView.setDoodleTranslation(gestureLis.savedTranslateX * (1 - fraction),
                gestureLis.savedTranslateY * (1 - fraction));
    }
}
