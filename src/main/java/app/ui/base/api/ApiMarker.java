/*
 * Declares an empty interface with no methods, usable only as a type tag.
 */
package app.ui.base.api;

public interface ApiMarker {
}
