/*
 * Constants fixed when the class loads: the running SDK level and a set list of candidate
 * removable-card mount paths.
 */
package com.synotra.asipro.utils;

import android.os.Build;

/**
 * The platform version, and the mount points of removable SD cards that /proc/mounts is searched
 * for.
 */
public class AndroidVersion {

	public static final int SDK_INT = Build.VERSION.SDK_INT;

	public static final String[] SD_CARD_PATHS = { "/storage/sdcard1", "/storage/extSdCard", "/mnt/extSdCard",
			"/mnt/external_sd", "/mnt/sdcard/external_sd" };
}
