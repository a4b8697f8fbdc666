/*
 * Marker interface with no methods, used to tag loader types.
 */
package net.melvovel.loader;

public interface LoaderMarker {
}
