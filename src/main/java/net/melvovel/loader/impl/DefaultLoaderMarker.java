/*
 * Implements LoaderMarker with no members, so it only serves as the marker type.
 */
package net.melvovel.loader.impl;

import net.melvovel.loader.LoaderMarker;

public class DefaultLoaderMarker implements LoaderMarker {
}
