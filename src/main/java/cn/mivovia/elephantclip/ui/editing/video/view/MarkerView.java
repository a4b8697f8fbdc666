/*
 * A focusable image marker that turns D-pad keys and single-finger touches into MarkerListener
 * calls. The owner attaches the listener with setListener and acts on each event. onKeyDown and
 * onKeyUp share keyRepeat, so the step size grows while a key is held and drops back to 1 when it
 * is released.
 */
package cn.mivovia.elephantclip.ui.editing.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {
  public interface MarkerListener {
    void onRelease(MarkerView marker);

    void onPress(MarkerView marker, float pressDx);

    void onKeyReleased();

    void onSelect(MarkerView marker);

    void onDrag(MarkerView marker, float dx);

    void onFocused(MarkerView marker);

    void onMoveRight(MarkerView marker, int pixels);

    void onDrawn();

    void onMoveLeft(MarkerView marker, int pixels);
  }

  /**
   * Counts onKeyDown calls since the last onKeyUp, which resets it to zero.
   */
  public int keyRepeat;
  public MarkerListener listener;

  public MarkerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFocusable(true);
    keyRepeat = 0;
    listener = null;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (listener != null) {
      listener.onDrawn();
    }
  }

  @Override
  public void onFocusChanged(boolean hasFocus, int dir, Rect prev) {
    if (hasFocus && listener != null) {
      listener.onFocused(this);
    }
    super.onFocusChanged(hasFocus, dir, prev);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    keyRepeat++;
    // step grows with the square root of how long the key has been held
    int repeatCount = (int) Math.sqrt(1 + (keyRepeat / 2));
    if (listener != null) {
      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        listener.onMoveLeft(this, repeatCount);
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        listener.onMoveRight(this, repeatCount);
        return true;
      } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        listener.onSelect(this);
        return true;
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    keyRepeat = 0;
    if (listener != null) {
      listener.onKeyReleased();
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Touches with two or more pointers are consumed and ignored.
    if (event.getPointerCount() >= 2) {
      return true;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A fully transparent marker declines the down event, so the rest of that gesture is not
        // delivered to it.
        if (getAlpha() == 0) {
          return false;
        }
        requestFocus();
        // Raw X is in screen coordinates, so the listener's press and drag positions can be
        // compared even while the marker itself moves.
        listener.onPress(this, event.getRawX());
        break;
      case MotionEvent.ACTION_UP:
        listener.onRelease(this);
        break;
      case MotionEvent.ACTION_MOVE:
        listener.onDrag(this, event.getRawX());
        break;
    }
    return true;
  }

  public void setListener(MarkerListener listener) {
    this.listener = listener;
  }
}
