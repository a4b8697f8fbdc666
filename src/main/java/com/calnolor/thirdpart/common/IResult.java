/*
 * Lets a platform object receive an Activity's requestCode, resultCode and Intent.
 */
package com.calnolor.thirdpart.common;

import android.content.Intent;

public interface IResult {
  void onResult(int requestCode, int resultCode, Intent data);
}
