package com.synotra.asipro.applist;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Thread-safe cache of installed apps. All access goes through synchronized methods on this
 * instance.
 */
final class AppCache
{
  ArrayList apps;
  HashMap appsByPackage;
  
  AppCache()
  {
    this.apps = new ArrayList();
    this.appsByPackage = new HashMap();
  }

  /**
   * Returns a snapshot of the data cache. The list can be manipulated, as it
   * is a shallow copy.
   * 
   * @return The data cache.
   */
  synchronized ArrayList getSnapshot()
  {
    ArrayList clone = new ArrayList();

    clone.addAll(this.apps);

    return clone;
  }

  /**
   * Sorts the cache in place, so snapshots taken earlier keep their order. Size and date orders
   * invert the sign of sort. With sort = 1, newer install dates come first. An unknown sortMode
   * leaves the order unchanged.
   */
  synchronized void sort(int sortMode, final int sort)
  {
    switch (sortMode)
    {
      case 0:
        Collections.sort(this.apps, new NameComparator(sort));
        
        break;
        
      case 1:
        Collections.sort(this.apps, new SizeComparator(-sort));
        
        break;
        
      case 2:
        Collections.sort(this.apps, new Comparator()
        {
          public int compareDates(AppInfo o1, AppInfo o2)
          {
            // An app without a sourceDir counts as date 0, so it sorts as the oldest.
            long date1 = o1.applicationInfo.sourceDir != null 
                ? new File(o1.applicationInfo.sourceDir).lastModified() : 0;
            long date2 = o2.applicationInfo.sourceDir != null
                ? new File(o2.applicationInfo.sourceDir).lastModified() : 0;
            
            return (date1 == date2 ? 0 : date1 < date2 ? -1 : 1) * -sort;
          }
          
          @Override
          public int compare(Object obj1, Object obj2)
          {
            return compareDates((AppInfo)obj1, (AppInfo)obj2);
          }
        });
        
        break;

      default:
        break;
    }
  }

  /**
   * Merges a list of data into the current cache. Unknown data will be added
   * to the cache, while known data will be updated. Entries not in the new
   * data are removed from the cache.
   * 
   * @param newList The new data list.
   */
  synchronized void merge(ArrayList newList)
  {
    if (newList != null)
    {
      // Works through AppInfo.equals, so entries are matched by package name only.
      this.apps.retainAll(newList);

      for (int i = 0, j = newList.size(); i < j; i++)
      {
        AppInfo incoming = (AppInfo) newList.get(i);

        AppInfo cached = (AppInfo) this.appsByPackage.get(incoming.applicationInfo.packageName);

        if (cached == null)
        {
          this.appsByPackage.put(incoming.applicationInfo.packageName, incoming);
          cached = incoming;
        }

        else
        {
          // Updates the existing object in place, so other holders of it see the new values.
          // Label, icon, sizes and the other fields not copied here keep their old values.
          cached.applicationInfo = incoming.applicationInfo;
          cached.subtitle = incoming.subtitle;
          cached.isSystem = incoming.isSystem;
          cached.isUser = incoming.isUser;
          cached.position = incoming.position;
          cached.onSdCard = incoming.onSdCard;
          cached.permissions = incoming.permissions;
        }

        // Prevents duplicates when an app was retained above or appears twice in newList.
        if (!this.apps.contains(cached))
        {
          this.apps.add(cached);
        }
      }
    }
  }
}
