package com.calnolor.thirdpart.share.image;

import android.graphics.Bitmap;

/**
 * An image handed to a share provider in whichever of three forms the caller has; forms it lacks
 * answer null or an empty array.
 */
public interface ImageResource {
  String toUri();

  /**
   * WXShare tries this first and falls back to toBitmap when it is null or empty.
   */
  byte[] toBytes();

  Bitmap toBitmap();
}
