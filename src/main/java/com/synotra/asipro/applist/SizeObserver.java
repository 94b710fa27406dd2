/*
 * Receives package size statistics through the platform stats observer binder. requestSize starts
 * a query through a method the fragment resolved by reflection. Either the query fails at once and
 * the latch is counted down there, or the result later arrives in onGetStatsCompleted. That
 * callback stores the code, data and cache sizes and a formatted total on the live AppCache entry,
 * locking on the store, and then counts the latch down. SizeUpdateThread shares one observer and
 * one latch across a batch and waits on the latch, so each request should end in exactly one
 * count-down.
 */
package com.synotra.asipro.applist;

import android.app.Activity;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.text.format.Formatter;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

final class SizeObserver extends IPackageStatsObserver.Stub
{
    private CountDownLatch latch;
    private Activity activity;
    private AppCache store;

    SizeObserver(CountDownLatch latch, Activity activity, AppCache store)
    {
        super();
        this.latch = latch;
        this.activity = activity;
        this.store = store;
    }

    // Calls the hidden size query through reflection; results arrive in onGetStatsCompleted. When
    // no callback will come, because the method is missing or the call throws, the latch is
    // counted down here instead.
    void requestSize(String packageName, PackageManager pkgmgr)
    {
        if(ApplicationManagerFragment.getPackageSizeInfoMethod != null)
        {
            try
            {
                ApplicationManagerFragment.getPackageSizeInfoMethod.invoke(pkgmgr, packageName, this);
            }
            catch (Exception e)
            {
                Log.e(ApplicationManagerFragment.class.getName(), e.getLocalizedMessage(), e);
                latch.countDown();
            }
        }
        else
        {
            latch.countDown();
        }
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
    {

        // The entry is found by the package name in the stats, so one observer can serve many
        // requests in a batch.
        AppInfo info = (AppInfo) store.appsByPackage.get(pStats.packageName);

        if(info != null)
        {
            synchronized(store)
            {
                // The formatted total is the sum of the three sizes. For example, code 1,000,000,
                // data 500,000 and cache 0 give 1,500,000 bytes.
                info.sizeText = Formatter.formatFileSize(activity, pStats.codeSize + pStats.dataSize + pStats.cacheSize);
                info.codeSize = pStats.codeSize;
                info.dataSize = pStats.dataSize;
                info.cacheSize = pStats.cacheSize;
            }
        }

        // This count-down happens even when the package is no longer in the cache, so the batch's
        // await is not left short.
        latch.countDown();
    }
}
