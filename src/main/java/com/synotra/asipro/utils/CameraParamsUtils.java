/*
 * Static pass-throughs to Camera.Parameters getters that need API level 14. They sit in one class
 * marked @TargetApi(14) so lint accepts them. Older platforms lack these methods, so checking the
 * running SDK level is left to callers.
 */
package com.synotra.asipro.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(14)
public class CameraParamsUtils {
  
  public static boolean isAutoExposureLockSupported(Camera.Parameters params){
    return params.isAutoExposureLockSupported();
  }
  
  public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params){
    return params.isAutoWhiteBalanceLockSupported();
  }
  
  public static boolean isVideoSnapshotSupported(Camera.Parameters params){
    return params.isVideoSnapshotSupported();
  }
  
  public static int getMaxNumDetectedFaces(Camera.Parameters params){
    return params.getMaxNumDetectedFaces();
  }
  
  public static int getMaxNumFocusAreas(Camera.Parameters params){
    return params.getMaxNumFocusAreas();
  }
  
  public static int getMaxNumMeteringAreas(Camera.Parameters params){
    return params.getMaxNumMeteringAreas();
  }
}
