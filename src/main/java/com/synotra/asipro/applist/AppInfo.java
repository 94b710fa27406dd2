/*
 * Holds everything shown for one installed app: the platform ApplicationInfo plus labels, sizes,
 * flags and string arrays. Two entries are equal when their packages have the same name, so list
 * lookups and removals match by package.
 */
package com.synotra.asipro.applist;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

final class AppInfo
{
  String[] receivers;
  ApplicationInfo applicationInfo;
  String[] permissions;
  String[] activities;
  String[] services;
  String summary;
  CharSequence label;
  boolean isSelected;
  String versionName;
  String sortKey;
  CharSequence subtitle;
  long codeSize;
  long dataSize;
  long cacheSize;
  int position;
  Drawable icon;
  boolean isUser;
  boolean isSystem;
  boolean onSdCard;
  String versionText;
  int versionCode;
  boolean copyProtected;
  String sharedUserId;
  String[] requiredFeatures;
  boolean systemApp;
  String installer;
  String[] certificates;
  String sizeText;

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof AppInfo)
    {
      // Throws if either entry has a null applicationInfo, or if this entry's package name is
      // null.
      return this.applicationInfo.packageName.equals(((AppInfo) obj).applicationInfo.packageName);
    }

    else
    {
      return false;
    }
  }
}
