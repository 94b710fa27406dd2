/*
 * Wraps the API level 9 call Environment.isExternalStorageRemovable so lint accepts it.
 */
package com.synotra.asipro.utils;

import android.annotation.TargetApi;
import android.os.Environment;

@TargetApi(9)
public class ExternalStorageUtils {
  
  public static boolean isExternalStorageRemovable() {
    return Environment.isExternalStorageRemovable();
  }
}
