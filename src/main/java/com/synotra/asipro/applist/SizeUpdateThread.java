/*
 * Fills in package sizes on a background thread, in batches of at most 32 apps, taken from a
 * snapshot of the AppCache. Each batch gets its own latch sized to the batch and one shared
 * SizeObserver. The thread issues every request in the batch, then blocks until every callback or
 * failure has counted the latch down. After all batches finish, it sends messages 3 and 5 with
 * arg1 set to 1. Stopping returns at once, without waiting or sending those messages.
 */
package com.synotra.asipro.applist;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

final class SizeUpdateThread extends Thread
{
    private Activity activity;
    private AppCache store;
    private Handler handler;
    /**
     * The stopped flag is set from another thread and read before each request. It is volatile so
     * this thread sees the change.
     */
    volatile boolean stopped;

    SizeUpdateThread(Activity activity, AppCache store, Handler handler)
    {
        super("SizeUpdater");
        this.activity = activity;
        this.store = store;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        // Without an activity or a store, the thread returns without sending any message.
        if (activity==null || store == null)
            return;

        PackageManager pkgmgr = activity.getPackageManager();
        ArrayList apps = store.getSnapshot();

        // Sizes are requested in batches of 32, waiting for each batch to finish
        final int appsLen = apps.size();
        // This is ceiling division. For 70 apps, 70/32 is 2, and 2*32 = 64 < 70 adds a third
        // batch. An empty list gives 0 batches and sends the final messages at once.
        int windowSize = appsLen / 32;
        if(windowSize * 32 < appsLen) windowSize++;

        for(int i = 0; i < windowSize; i++)
        {
            int count;
            // The last batch takes whatever is left. For 70 apps, batch 2 has (2+1)*32 = 96 > 70,
            // so count is 70 - 64 = 6.
            if((i + 1) * 32 > appsLen)
                count = appsLen - i * 32;
            else
                count = 32;

            // The latch is sized to the batch, so await returns only after every callback for this
            // batch has arrived, or its request has failed.
            CountDownLatch latch = new CountDownLatch(count);
            SizeObserver observer = new SizeObserver(latch, activity, store);
            for (int j = 0; j < count; j++)
            {
                // Returning here, partway through a batch, skips the await and the final messages.
                if (stopped) return;
                final int index = i * 32 + j;
                try
                {
                    // An exception thrown while starting a request is swallowed without counting
                    // the latch down, so the await below depends on requestSize handling its own
                    // failures.
                    observer.requestSize(((AppInfo) apps.get(index)).applicationInfo.packageName, pkgmgr);
                }
                catch (Exception e)
                {}
            }
            try
            {
                // If the thread is interrupted, the wait is logged and abandoned, and the next
                // batch starts even if callbacks from this one are still pending.
                latch.await();
            }
            catch (InterruptedException e)
            {
                Log.e(ApplicationManagerFragment.class.getName(), e.getLocalizedMessage(), e);
            }
        }
        try
        {
            handler.sendMessage(handler.obtainMessage(3, 1, 0));
            handler.sendMessage(handler.obtainMessage(5, 1, 0));
        }
        catch (Exception ex)
        {
        }
    }
}
