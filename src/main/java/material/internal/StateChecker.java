package material.internal;

/**
 * Interface for views that report a boolean state.
 */
public interface StateChecker {

  /**
   * Implementers must be View subclasses, since ViewHelper casts them to View.
   */
  boolean check();
}
