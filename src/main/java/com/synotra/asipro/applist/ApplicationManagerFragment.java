/*
 * Shows installed apps in an expandable list and reacts to taps on rows, buttons and menu items.
 * onCreate loads the saved sort and filter, shows a progress dialog and creates the cache. onStart
 * and every menu choice call startUpdater, which flags any running UpdateTask to stop and starts a
 * new one on a background thread. listHandler then redraws the adapter, clears the refresh spinner
 * and dismisses the dialog. onStop flags the size and update tasks to stop, and the move and
 * uninstall buttons lead back to startUpdater or to ConfirmDialogFragment.
 */
package com.synotra.asipro.applist;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Refreshable;
import com.synotra.asipro.Tagged;
import com.synotra.asipro.utils.AndroidVersion;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment listing installed apps in an expandable list. Refreshes run on background threads and
 * report back through listHandler on the thread that created the fragment.
 */
public class ApplicationManagerFragment extends ExpandableListFragment implements Tagged, Refreshable
{
  /**
   * Looked up once, when the class loads; it stays null if the platform has no such method.
   */
  static Method getPackageSizeInfoMethod;
  static final int sdkVersion;
  private View rootView;
  
  ProgressDialogFragment progressDialog;
  String version;

  /**
   * HTML non-breaking spaces, kept as a ready-made indent prefix for HTML text.
   */
  final String indent;
  final HashMap permissionsBySharedUser;

  int initialMode;
  /**
   * Stays -1 until startUpdater copies initialMode into it, just before it starts a task.
   */
  int lastMode;
  /**
   * Sort chosen in the menu and saved as prefsortmode: 0 name, 1 size, 2 install date, which are
   * the cases AppCache.sort handles.
   */
  int sortMode;
  int defaultSortMode;
  /**
   * Filter saved as preffilter: 0 all apps, 1 system, 2 user, 3 apps on SD card.
   */
  int filterMode;

  DateFormat dateFormat;
  
  AppListAdapter listAdapter;
  /**
   * Volatile, so that writes made by onPause and onResume on the main thread are seen at once by
   * other threads.
   */
  volatile boolean paused;

  static
  {
    // Parses the platform's level from its string form, so "8" becomes 8; longClickListener
    // compares it to decide whether an app on SD card gets a local link.
    sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    try
    {
      // Finds the method by its name and two parameter types; if the lookup throws, the error is
      // logged and the field keeps its null.
      getPackageSizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", new Class[]
      { String.class, IPackageStatsObserver.class });
    }

    catch (Exception localException)
    {
      Log.e(ApplicationManagerFragment.class.getName(), localException.getLocalizedMessage(), localException);
    }
  }

  public ApplicationManagerFragment()
  {
    progressDialog = null;
    indent = "&nbsp;&nbsp;&nbsp;";
    permissionsBySharedUser = new HashMap();

    // The initial mode also seeds defaultSortMode; sortMode starts at 0 until onCreate reads the
    // saved preference.
    initialMode = 1;
    lastMode = -1;
    sortMode = 0;
    defaultSortMode = initialMode;
    filterMode = 0;

    // Built before any view exists; onCreate attaches it to the list.
    listAdapter = new AppListAdapter(this);

    dateFormat = DateFormat.getDateTimeInstance();
  }
  
  /**
   * The name passed in is a package name; ConfirmDialogFragment uses it as its message and as the
   * uninstall target. A null name shows no dialog.
   */
  final void showWarning(final String appName)
  {
    if (appName != null)
    {
      ConfirmDialogFragment.newInstance(R.string.warning, appName).show(getFragmentManager(), "dialog");
    }
  }
  
  @Override
  public int getTagId()
  {
    return 3;
  }
  
  /**
   * Appends "@" after every element, so {"a","b"} gives "a@b@" and an empty array gives "". split
   * turns that back into {"a","b"} only if no element contains "@".
   */
  String join(String[] list)
  {
    StringBuffer sb = new StringBuffer("");
    
    for (int i = 0; i < list.length; i++)
    {
      sb.append(list[i]);
      sb.append("@");
    }
    
    return sb.toString();
  }
  
  /**
   * String.split drops trailing empty strings, so "a@b@" gives {"a","b"}. An empty string gives a
   * one-element array holding "", not an empty array.
   */
  String[] split(String list)
  {
    return list.split("@");
  }

  Handler listHandler = new AppListHandler(this)
  {
    @Override
    public void handleMessage(Message message)
    {
      // AppListHandler handles the message first; the rest of this method then runs after every
      // message, whatever its content.
      super.handleMessage(message);
      listAdapter.notifyDataSetChanged();

      // The fragment may be detached by the time the message arrives; getActivity() is then null
      // and the busy indicators are left alone.
      if (getActivity() != null)
      {
        // Level 11 and above show progress as an action view on the refresh item; lower levels use
        // the window's indeterminate progress bar.
        if (AndroidVersion.SDK_INT >= 11)
        {
          // The options menu comes with the activity's first frame; a list loaded before it has
          // no spinner to clear.
          if (((ASIActivity)getActivity()).mMenu != null)
          {
            MenuItem item = ((ASIActivity)getActivity()).mMenu.findItem(R.id.refreshmenu);
          
            item.setActionView(null);
          }
        }
        else
        {
          ((ASIActivity)getActivity()).setProgressBarIndeterminateVisibility(false);
        }
      }
      
      getExpandableListView().setVisibility(View.VISIBLE);

      // Clearing the field after dismissing keeps a later message, onPause or onStop from
      // dismissing the same dialog again.
      if (progressDialog != null)
      {
        progressDialog.dismiss();
        progressDialog = null;
      }
    }
  };
  
  /**
   * Handles the two buttons in an app row; each reads the row's AppInfo from the button's tag.
   */
  public View.OnClickListener buttonClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      if (view instanceof Button)
      {
        int iid = view.getId();
        
        if (iid == R.id.appuninstallbutton)
        {
          AppInfo info = (AppInfo)view.getTag();

          showWarning(info.applicationInfo.packageName);
        }
        else if (iid == R.id.appsdbutton)
        {
          // Below level 11 the move is not tried at all; the user only sees a toast.
          if (AndroidVersion.SDK_INT < 11)
          {
            Toast.makeText(getActivity(), R.string.not_available, Toast.LENGTH_LONG).show();
            
            return;
          }
          
          final AppInfo info = (AppInfo)view.getTag();
          
          // The move goes through reflection and then sleeps, so it runs on its own thread rather
          // than on the main thread.
          new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              PackageManager packagemanager = getActivity().getPackageManager();

              // Scans the runtime class's declared methods for one named movePackage; if there is
              // none, nothing is moved and no refresh is queued.
              Method[] methods = packagemanager.getClass().getDeclaredMethods();
              
              for (Method method : methods)
              {
                if (method.getName().equals("movePackage"))
                {
                  try
                  {
                    // Lets invoke reach the method even if it is not public.
                    method.setAccessible(true);
                    // Flips the location. An app on SD card is moved to internal-only storage; any
                    // other app is moved to prefer external storage. The hidden method takes the
                    // package, a move observer (none here) and the flags.
                    method.invoke(packagemanager, new Object[] { info.applicationInfo.packageName, null, info.onSdCard ? PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY : PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL });
                    Thread.sleep(999L);
                  }

                  catch (Exception e)
                  {
                  }
                  
                  // The empty catch swallows every failure of invoke or of the sleep, so this
                  // refresh is queued in every case once the method was found.
                  listHandler.post(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      startUpdater();
                    }
                  });

                  // Stops at the first match, so at most one move is tried per tap.
                  break;
                }
              }
            }
          }).start();
        }
      }
    }
  };

  /**
   * Tells whether the tapped app has a live process by checking every running process's package
   * list for its package name.
   */
  public View.OnClickListener rowClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      Object tag = view.getTag();

      if (tag instanceof AppInfo)
      {
        boolean running = false;
        final String packageName = ((AppInfo)tag).applicationInfo.packageName;

        ActivityManager activitymanager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // May return null, which counts as no running process.
        List list = activitymanager.getRunningAppProcesses();

        if (list != null)
        {
          for (int i = 0, j = list.size(); i < j; ++i)
          {
            ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) list.get(i);

            if ((appProcess.pkgList != null) && (appProcess.pkgList.length > 0))
            {
              for (String packageName1 : appProcess.pkgList)
              {
                if (!packageName.equals(packageName1))
                {
                  continue;
                }
                
                // The loops do not stop at a match, so a package found in several processes shows
                // one toast per match.
                Toast.makeText(getActivity(), getResources().getString(R.string.application_running, packageName), Toast.LENGTH_LONG).show();
                running = true;
              }
            }
          }
        }
        
        if (!running)
        {
          Toast.makeText(getActivity(), R.string.not_running, Toast.LENGTH_SHORT).show();
        }
      }
    }
  };

  /**
   * Builds an HTML dialog for the app: a local install link, offered only when an APK file can be
   * read, followed by two store links keyed by the package name.
   */
  public View.OnClickListener longClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      String title = ((AppInfo)view.getTag()).label.toString();
      AppInfo app = (AppInfo) view.getTag();
      String packageName = app.applicationInfo.packageName;
      StringBuffer sb = new StringBuffer("<b>");
      sb.append(title).append("</b><br/><br/>");
      Intent intent;
      
      // Below level 8 an app on SD card gets no local link.
      if ((sdkVersion < 8) && (app.onSdCard))
      {
        intent = null;
      }
      else
      {
        String sourcedir = app.applicationInfo.sourceDir;
        
        if (sourcedir != null)
        {
          File file = new File(sourcedir);

          if (!file.canRead())
          {
            // fall back to files directory if application directory is not
            // readable
            file = new File(getActivity().getFilesDir(), packageName + ".apk");
          }
          
          // Only a readable file yields the install intent; the fallback looks for <package>.apk
          // in this app's own files directory.
          if (file.canRead())
          {
            Uri uri = Uri.fromFile(file);
            intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
          }
          
          else
          {
            intent = null;
          }
        }
        
        else
        {
          intent = null;
        }
      }

      if (intent != null)
      {
        sb.append("<a href='local'><b>").append(getResources().getString(R.string.local)).append("</b></a>").append("<br/><br/>");
      }
      
      sb.append("<a href='market://search?q=pname:" + packageName + "'><b>").append(getResources().getString(R.string.market)).append("</b></a>")
          .append("<br/><br/>");

      sb.append("<a href='http://www.amazon.com/gp/mas/dl/android?p=" + packageName + "'><b>").append(getResources().getString(R.string.amazon)).append("</b></a>")
          .append("<br/><br/>");

      // Html.fromHtml turns each anchor into a URLSpan; copying the result into a SpannableString
      // allows the local span to be swapped.
      SpannableString messageSpanned = new SpannableString(Html.fromHtml(sb.toString()));
      // The local link starts the install intent built above, which carries the APK's type.
      for (final URLSpan span : messageSpanned.getSpans(0, messageSpanned.length(), URLSpan.class))
      {
        if (span.getURL().equals("local"))
        {
          final Intent install = intent;
          messageSpanned.setSpan(new ClickableSpan()
          {
            public void onClick(View widget)
            {
              startActivity(install);
            }
          }, messageSpanned.getSpanStart(span), messageSpanned.getSpanEnd(span), 0);
          // The URLSpan is removed so that a tap runs only the ClickableSpan, instead of trying to
          // open the literal URL "local".
          messageSpanned.removeSpan(span);
        }
      }

      AlertDialog dlg = new AlertDialog.Builder(getActivity())
          .setTitle(title)
              .setMessage(messageSpanned).create();

      // show() must come first: the message TextView below is found only once the dialog has been
      // shown, and it needs the movement method for its links to react to taps.
      dlg.show();

      ((TextView) dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }
  };

  public View.OnClickListener sizeClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
    }
  };

  public View.OnClickListener refreshClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      startUpdater();
    }
  };

  public View.OnClickListener groupClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
    }
  };
  
  /**
   * onStop only sets its stopped flag and drops the reference.
   */
  SizeUpdateThread sizeTask;
  /**
   * Read and replaced under the fragment's lock, both in startUpdater and in onStop.
   */
  UpdateTask updateTask;
  /**
   * Created once in onCreate and kept for the life of the fragment.
   */
  AppCache cache;
  
  @Override
  public void refresh()
  {
  }
  
  /**
   * Does nothing until onCreate has built the cache. The previous UpdateTask is told to stop
   * through its flag, not joined, so the two may overlap briefly. The fragment's lock, also taken
   * by onStop, keeps two calls from each starting a task of which only one could be stopped.
   */
  void startUpdater()
  {
    // The work runs on a named thread, so waiting for the fragment's lock never blocks the caller,
    // which is often the main thread.
    new Thread(new Runnable()
    {
      public void run()
      {
        if (cache != null)
        {
          synchronized (ApplicationManagerFragment.this)
          {
            if (updateTask != null)
            {
              updateTask.stopped = true;
              updateTask = null;
            }
          
            // Reset to initialMode before every new task, whatever the menu chose.
            lastMode = initialMode;
            updateTask = new UpdateTask(ApplicationManagerFragment.this);
            updateTask.start();
          }
        }
      }
    }, "MainUpdater").start();
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    
    // Preferences private to the hosting activity; onOptionsItemSelected writes the same two keys.
    SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
    
    // A stored value of the wrong type makes getInt throw; the trace is printed and any field not
    // yet read keeps its constructor value, e.g. sortMode read and filterMode still 0.
    try
    {
      sortMode = prefs.getInt("prefsortmode", 0);
      filterMode = prefs.getInt("preffilter", 0);
    }
    
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    // onPause and onStop set the field to null, so a new dialog is made after either; otherwise
    // the existing one is shown again.
    if (progressDialog == null)
    {
      progressDialog = new ProgressDialogFragment();
    }
    
    // This dialog stays up until listHandler, onPause or onStop dismisses it.
    progressDialog.show(getFragmentManager(), "progress");

    version = getResources().getString(R.string.version);

    // Made here, after the dialog is shown, so the startUpdater call in onStart finds it.
    cache = new AppCache();
    
    setListAdapter(listAdapter);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.appmenu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Without this, onCreateOptionsMenu is not called and the appmenu items never appear.
    setHasOptionsMenu(true);
    
    this.rootView = inflater.inflate(R.layout.applicationmanager, container, false);
    
    ((ExpandableListView)this.rootView.findViewById(android.R.id.list)).setGroupIndicator(getResources().getDrawable(R.drawable.expandable_group));
    
    return this.rootView;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
    
    switch (item.getItemId())
    {
      case R.id.sortname:
      {
        item.setChecked(true);
        Toast.makeText(getActivity(), R.string.name, Toast.LENGTH_LONG).show();
        sortMode = 0;
        // commit() writes at once, before the method returns; onCreate reads the value back the
        // next time the fragment is created.
        prefs.edit().putInt("prefsortmode", sortMode).commit();
        
        break;
      }
      
      case R.id.sortsize:
      {
        item.setChecked(true);
        Toast.makeText(getActivity(), R.string.size, Toast.LENGTH_LONG).show();
        sortMode = 1;
        prefs.edit().putInt("prefsortmode", sortMode).commit();
        
        break;
      }
      
      case R.id.sortinstalldate:
      {
        item.setChecked(true);
        Toast.makeText(getActivity(), R.string.installdate, Toast.LENGTH_LONG).show();
        sortMode = 2;
        prefs.edit().putInt("prefsortmode", sortMode).commit();
        
        break;
      }
      
      case R.id.filterall:
      {
        item.setChecked(true);
        Toast.makeText(getActivity(), R.string.all, Toast.LENGTH_LONG).show();
        filterMode = 0;
        prefs.edit().putInt("preffilter", filterMode).commit();
        
        break;
      }
      
      case R.id.filtersystem:
      {
        item.setChecked(true);
        Toast.makeText(getActivity(), R.string.system, Toast.LENGTH_LONG).show();
        filterMode = 1;
        prefs.edit().putInt("preffilter", filterMode).commit();
        
        break;
      }
      
      case R.id.filteruser:
      {
        item.setChecked(true);
        Toast.makeText(getActivity(), R.string.user, Toast.LENGTH_LONG).show();
        filterMode = 2;
        prefs.edit().putInt("preffilter", filterMode).commit();
        
        break;
      }
      
      case R.id.filterappsd:
      {
        item.setChecked(true);
        Toast.makeText(getActivity(), R.string.apponsdcard, Toast.LENGTH_LONG).show();
        filterMode = 3;
        prefs.edit().putInt("preffilter", filterMode).commit();
        
        break;
      }
      
      case R.id.refreshmenu:
      {
        if (AndroidVersion.SDK_INT >= 11)
        {
          // This spinner is removed again in listHandler when the update finishes.
          item.setActionView(R.layout.indeterminate_progress_action);
        }
        
        Toast.makeText(getActivity(), R.string.refresh, Toast.LENGTH_LONG).show();
        
        break;
      }
      
      default:
      {
        result = super.onOptionsItemSelected(item);
        
        break;
      }
    }
    
    // Runs for every item, including refresh and ids handed to the superclass, so each menu choice
    // starts a fresh update.
    startUpdater();
    
    return result;
  }
  
  @Override
  public void onPause()
  {
    // Dismissing here keeps the progress dialog from staying on screen while the fragment is
    // paused.
    paused = true;
    
    if (progressDialog != null)
    {
      progressDialog.dismiss();
      progressDialog = null;
    }
    
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    paused = false;
    super.onResume();
    ((ASIActivity)getActivity()).getTitleBar().setTitle(R.string.apps);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();

    // Opens an analytics session that onEndSession in onStop closes, and logs that this screen was
    // shown.
    FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    FlurryAgent.logEvent("ApplicationManager");

    // Reloads each time the fragment becomes visible; onCreate has already built the cache by
    // then.
    startUpdater();
  }
  
  @Override
  public void onStop()
  {
    // Only the stopped flag is set; the task is not joined, so it may still run for a short time
    // after onStop.
    if (sizeTask != null)
    {
      sizeTask.stopped = true;
      sizeTask = null;
    }

    // The same lock as startUpdater, so this step cannot interleave with a task swap; an updater
    // thread that takes the lock after this can still start a new task.
    synchronized (this)
    {
      if (updateTask != null)
      {
        updateTask.stopped = true;
        updateTask = null;
      }
    }

    if (progressDialog != null)
    {
      progressDialog.dismiss();
      progressDialog = null;
    }
    
    super.onStop();
    
    FlurryAgent.onEndSession(getActivity());
  }
}
