/*
 * Static wrappers over the dp screen-size fields of Configuration and
 * Environment.isExternalStorageEmulated, which need API level 13. @TargetApi(13) lets lint accept
 * them and leaves version checks to callers.
 */
package com.synotra.asipro.utils;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Environment;

@TargetApi(13)
public class ConfigurationUtils {

  public static int getScreenHeightDp(Configuration conf) {
    return conf.screenHeightDp;
  }

  public static boolean isExternalStorageEmulated() {
    return Environment.isExternalStorageEmulated();
  }

  public static int getScreenWidthDp(Configuration conf) {
    return conf.screenWidthDp;
  }
  
  public static int getSmallestScreenWidthDp(Configuration conf) {
    return conf.smallestScreenWidthDp;
  }
}
