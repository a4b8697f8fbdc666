package material.internal;

import android.view.View;

/**
 * Helper that holds the view implementing {@link StateChecker}.
 */
public final class ViewHelper {

  public final View view;

  public boolean pending = false;

  public int count = 0;

  public ViewHelper(StateChecker stateChecker) {
    // This cast throws ClassCastException if the checker is not a View.
    this.view = (View) stateChecker;
  }
}
