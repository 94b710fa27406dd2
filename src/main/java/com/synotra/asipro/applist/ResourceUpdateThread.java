/*
 * Loads each app's label and icon on a background thread and stores them on the matching AppCache
 * entry. It walks a snapshot of the cache, but writes to the entry currently held in appsByPackage
 * for that package, locking on the store for each write. The stopped flag is checked before every
 * app, so a stop takes effect between apps and no messages are sent. After a full pass, it sends
 * empty messages 4 and 5 to the handler. Any exception ends the pass and is reported through
 * FlurryAgent instead.
 */
package com.synotra.asipro.applist;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

final class ResourceUpdateThread extends UpdateTask
{
    private Activity activity;
    private AppCache store;
    private Handler handler;

    ResourceUpdateThread(Activity activity, AppCache store, Handler handler)
    {
        super("ResourceUpdater");
        this.activity = activity;
        this.store = store;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        try
        {
            PackageManager pkgmgr = activity.getPackageManager();
            ArrayList apps = store.getSnapshot();
            ApplicationInfo info;
            AppInfo appInfo;
            int len = apps.size();
            for (int i = 0; i < len; i++)
            {
                if (stopped) return;
                info = ((AppInfo) apps.get(i)).applicationInfo;

                // The label is loaded outside the lock, but the icon below is loaded while the
                // store is locked, which holds other writers and lockers for that long.
                CharSequence label = info.loadLabel(pkgmgr);
                // The lookup uses the live map, not the snapshot object, so a package removed
                // since the snapshot is skipped.
                appInfo = (AppInfo) store.appsByPackage.get(info.packageName);

                if (appInfo != null)
                {
                    synchronized (store)
                    {
                        appInfo.label = label;
                        try
                        {
                            appInfo.icon = info.loadIcon(pkgmgr);
                        }
                        catch (OutOfMemoryError e)
                        {
                            Log.e(ApplicationManagerFragment.class.getName(), "OutOfMemoryError with icon: " + info.packageName, e);
                        }
                    }
                }
            }

            handler.sendEmptyMessage(4);
            handler.sendEmptyMessage(5);
        }
        catch (Exception e)
        {
            // An exception ends the loop early, so messages 4 and 5 are not sent for this pass.
            FlurryAgent.onError("ApplicationManagerFragment", "ResourceUpdaterThread", e);
        }
    }
}
