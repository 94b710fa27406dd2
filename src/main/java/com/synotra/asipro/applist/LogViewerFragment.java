/*
 * Shows the device log as a list. refresh starts a thread that runs logcat through loadLogs,
 * parses each line with parseLogLine and merges continuation lines into LogEntry objects. The list
 * is then posted to the handler, which fills the adapter on the UI thread and dismisses the
 * progress dialog. The static fields hold the command, level index and filters that
 * LogOptionsDialog changes before triggering a refresh. The menu also saves the shown entries to a
 * time-stamped file.
 */
package com.synotra.asipro.applist;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;
import com.synotra.asipro.Refreshable;
import com.synotra.asipro.Tagged;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class LogViewerFragment extends ListFragment implements Tagged, Refreshable
{
    /**
     * Indexed by levelIndex, and the chosen char is appended to logcatCommand as the minimum
     * priority; for example index 3 gives '*:W'. The level dialog only reaches the first five.
     */
    private static final char[] levelChars = { 'V', 'D', 'I', 'W', 'E', 'F', 'S' };
    /**
     * Always ends in '*:' so that a level char can follow directly.
     */
    static String logcatCommand = "logcat -d -v time *:";
    static int levelIndex = 0;
    /**
     * 0 means no pid filter.
     */
    static int pidFilter = 0;
    /**
     * Null means no tag filter.
     */
    static String tagFilter = null;
    
    ProgressDialogFragment progressDialog;
    
    @Override
    public int getTagId()
    {
        return 4;
    }
    
    /**
     * Bound to the thread that creates the fragment, so results posted by the loader thread are
     * applied there. Message 1 carries the loaded list, 2 dismisses the progress dialog, and 5
     * shows its text as a toast.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 5:
                Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            
            case 2:
                if (progressDialog != null)
                {
                	progressDialog.dismiss();
                	progressDialog = null;
                }
                break;
            
            case 1:
            	try
            	{
            		ArrayAdapter adapter = (ArrayAdapter)getListView().getAdapter();
            		
            		// Change notifications are off while refilling, so the list redraws once at
            		// notifyDataSetChanged instead of after each add.
            		adapter.setNotifyOnChange( false );
                    adapter.clear();
                    ArrayList logs = (ArrayList)msg.obj;
                    
                    // A null list means loadLogs failed. The adapter then stays empty and the
                    // no-log toast below is shown.
                    if (logs != null)
                    {
                        for (LogEntry log : (ArrayList<LogEntry>)logs)
                        {
                            adapter.add(log);
                        }
                    }
                    
                    adapter.notifyDataSetChanged();
                    
                    sendEmptyMessage(2);
                    
                    if (adapter.getCount() == 0)
                    {
                        Log.d("*****", "getCount == 0");
                        Toast.makeText(getActivity(), R.string.no_log_info, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                    	// Jumps to the last entry, which is the newest since logcat prints oldest
                    	// first.
                    	getListView().setSelection(adapter.getCount() - 1);
                    }
            	}
            	catch (Exception e)
            	{
            		// Any failure while filling the list is reported to the analytics service, and
            		// the progress dialog is still dismissed.
            		FlurryAgent.onError("LogViewerFragment", "handleMessage", e);
            		sendEmptyMessage(2);
            	}
                
                break;
            }
        }
    };
    
    
    // Parses a line of the form "date time L/tag(pid): message"
    private static LogEntry parseLogLine(String line)
    {
        // Given '01-02 03:04:05.678 D/MyTag( 123): hi', p2 is the space after the time, p3 the
        // slash and p5 the '):'. p4 is the last '(' before p5, so a tag that itself contains '('
        // still parses.
        int p1 = line.indexOf(' ');
        int p2 = line.indexOf(' ', p1 + 1);
        int p3 = line.indexOf('/', p2 + 1);
        int p5 = line.indexOf("):");
        int p4 = line.lastIndexOf('(', p5);
        
        // A pid that fails to parse stays -1, so such lines are dropped whenever a pid filter is
        // set.
        int pid = -1;
        try
        {
            pid = Integer.parseInt(line.substring(p4 + 1, p5).trim());
        }
        catch (Exception e)
        {
            Log.e(LogViewerFragment.class.getName(), e.getLocalizedMessage(), e);
        }
        
        // Filtered lines return null, and loadLogs skips them.
        if (pidFilter != 0 && pidFilter != pid)
        {
            return null;
        }
        
        String tag = line.substring(p3 + 1, p4);
        // Case-insensitive substring match: a filter of 'act' keeps the tag 'ActivityManager'.
        if (tagFilter != null && !tag.toLowerCase().contains(tagFilter.toLowerCase()))
        {
            return null;
        }
        
        LogEntry le = new LogEntry();
        
        le.tag = tag;
        le.pid = pid;
        le.timestamp = line.substring(0, p2);
        // The level is the char just before the slash; the message is the text after '):',
        // trimmed.
        le.level = line.charAt(p3 - 1);
        le.message = line.substring(p5 + 2).trim();
        
        return le;
    }
    
    
    /**
     * Rebuilds the line prefix without the message, for example '01-02 03:04:05.678 D/MyTag(123)'.
     * The pid prints without logcat's padding because it is stored as an int.
     */
    static String formatHeader(LogEntry r)
    {
        return new StringBuilder().append(r.timestamp)
            .append(' ').append(r.level).append('/').append(r.tag)
            .append('(').append(r.pid).append(')')
            .toString();
    }
    
    
    /**
     * Makes a path stamped with the current date and time (kk gives hours 1 to 24), creates the
     * directory and opens and closes a stream to create the file. It returns the path whether or
     * not those steps succeeded, and writeLogFile opens it itself.
     */
    private String createLogFile()
    {
        String outputFile;
        FileOutputStream fos = null;
        SimpleDateFormat fmt= new SimpleDateFormat("yyyyMMdd-kkmmss");
        
        outputFile= "/sdcard/AndroidSystemInfo/asi_logs-"+fmt.format(new Date())+".log";
        
        try
        {
          File dir= new File("/sdcard/AndroidSystemInfo/");
          
          dir.mkdir();
          fos= new FileOutputStream(outputFile);
        }
        catch (java.io.IOException e)
        {
        }
        finally
        {
          if (fos!=null)
          {
            try { fos.close(); }
            catch (java.io.IOException e) { /* to be ignored */ }
          }
        }
        
        return outputFile;
    }
    
    
    /**
     * Writes every entry currently in the adapter, one line per original logcat line. The text is
     * built in memory and written in one call, and the writer is closed even when writing throws.
     */
    private String writeLogFile() throws IOException
    {
        final int BUFSIZE = 2048;
        
        BufferedWriter log = null;
        String outputFile;
        
        outputFile = createLogFile();

        try
        {
            log = new BufferedWriter(new FileWriter(outputFile), BUFSIZE);

            StringBuffer msg = new StringBuffer();

            ListAdapter adapter = getListView().getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++)
            {
                LogEntry entry = (LogEntry) adapter.getItem(i);
                // An unmerged entry keeps its text in message. A merged one holds every line in
                // extraLines, and its message may be a cached join, so each line is written again
                // with the entry's header.
                if (entry.extraLines == null)
                {
                    msg.append(entry.timestamp).append(' ').append(entry.level).append('/').append(entry.tag)
                            .append('(').append(entry.pid).append("): ").append(entry.message).append('\n');
                }
                else
                {
                    for (String content : (ArrayList<String>) entry.extraLines)
                    {
                        msg.append(entry.timestamp).append(' ').append(entry.level).append('/').append(entry.tag)
                                .append('(').append(entry.pid).append("): ").append(content).append('\n');
                    }
                }   
            }

            log.write(msg.toString());
        }
        finally
        {
            if (log != null)
            {
                try
                {
                    log.close();
                }
                catch (IOException e)
                {
                    // to be ignored
                }
            }
        }
        
        return outputFile;
    }
    
    
    /**
     * Reports the saved path, or the IO error, in a long toast.
     */
    private void saveLog()
    {
        String file;
        try
        {
          file= writeLogFile();
          Toast.makeText(getActivity(), getString(R.string.savelog)+": "+file, Toast.LENGTH_LONG ).show();
        }
        catch (java.io.IOException e)
        {
          Toast.makeText(getActivity(), getString(R.string.failedlog)+e.toString(), Toast.LENGTH_LONG ).show();
        }
    }
    
    /**
     * logcat runs with -d, so it dumps the buffer and exits, and readLine reaches end of stream.
     * Any exception returns null, which the handler shows as an empty list.
     */
    static ArrayList loadLogs()
    {
        BufferedReader reader = null;
        Process logcat = null;
        
        try
        {
            // For example 'logcat -d -v time *:' with index 4 runs 'logcat -d -v time *:E'.
            logcat = Runtime.getRuntime().exec(logcatCommand+levelChars[levelIndex]);
            reader = new BufferedReader( new InputStreamReader(logcat.getInputStream()), 32768); 
                
            ArrayList lines = new ArrayList();
            
            String line;
            LogEntry currentRecord = null;
            
            while( (line = reader.readLine()) != null )
            {
                // Skips logcat's divider lines such as '--------- beginning of main'.
                if (line.startsWith("--"))
                {
                    continue;
                }
                
                LogEntry le = parseLogLine(line);
                if (le == null)
                {
                    continue;
                }
                
                // A line with the same header as the last kept entry becomes a continuation of it,
                // so a multi-line message shows as one row. Only the immediately preceding entry
                // is compared.
                if (currentRecord != null && currentRecord.isSameEntry(le))
                {
                    currentRecord.addContinuation(le);
                    continue;
                }
                
                currentRecord = le;
                lines.add(currentRecord);
            }
            
            return lines;
        }
        catch ( Exception e )
        {
            Log.e(LogViewerFragment.class.getName(), e.getLocalizedMessage(), e);
            return null;            
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    Log.e(LogViewerFragment.class.getName(), e.getLocalizedMessage(), e);
                }
            }
            // Destroying the process in finally also ends logcat when reading stopped early on an
            // error.
            if (logcat != null)
            {
                logcat.destroy();
            }
        }
    }
    

    
    /**
     * The number picks the dialog type in LogOptionsDialog.onCreateDialog.
     */
    void showOptionsDialog(int cmd)
    {
        // Create the fragment and show it as a dialog.
        DialogFragment newFragment = LogOptionsDialog.newInstance(cmd);
        newFragment.show(getFragmentManager(), "dialog");
    }
    
    @Override
    public void refresh()
    {
        // A new progress dialog is made only when none is held; handler message 2 and onPause
        // release it.
        if (progressDialog == null)
        {
        	progressDialog = new ProgressDialogFragment();
        }
        
        progressDialog.show(getFragmentManager(), "progress");
        
        // logcat runs off the UI thread, and its result, possibly null, comes back through handler
        // message 1.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList logs = loadLogs();
                
                handler.sendMessage(handler.obtainMessage(1, logs));
            }
        }).start();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
        {
        super.onActivityCreated(savedInstanceState);
	    
        getListView().setFastScrollEnabled(true);
        
        // Each row shows the level-colored header above the message text, reusing a recycled view
        // when one is passed in.
        ArrayAdapter listAdapter = new ArrayAdapter<LogEntry>(getActivity(), R.layout.log_item)
        {
            @Override
            public View getView(int pos, View view, ViewGroup parent)
            {
                if (view == null)
                {
                    view = LogViewerFragment.this.getLayoutInflater(null).inflate(R.layout.log_item, parent, false);
                }
                
                LogEntry rec = getItem(pos);
                
                TextView text = (TextView)view.findViewById(R.id.txt_msg);
                text.setText(rec.getMessage());
                
                text = (TextView)view.findViewById(R.id.txt_head);
                text.setText(formatHeader(rec));
                
                // @formatter:off
                //   :::: Log levels ::::
                //   V 	Verbose
                //   D 	Debug  
                //   I 	Info
                //   W 	Warning
                //   E 	Error
                //   A 	Wtf (What a Terrible Failure)
                //   F 	Fatal, as logcat prints assert and Wtf entries
                // @formatter:on
                switch (rec.level)
                {
                
                case 'D':
                    text.setTextColor(Color.CYAN);
                    break;
                
                case 'W':
                    text.setTextColor(Color.YELLOW);
                    break;
                
                case 'E':
                    text.setTextColor(Color.RED);
                    break;
                
                case 'A':
                case 'F':
                    text.setTextColor(Color.MAGENTA);
                    break;
                
                case 'I':
                    text.setTextColor(Color.GREEN);
                    break;
                
                default:
                    text.setTextColor(Color.GRAY);
                }
                
                return view;
            }
        };
        
        // Loading starts before the adapter is set. The result message is handled on this same
        // thread only after this method returns, so the adapter is in place by then.
        refresh();
        
        getListView().setAdapter(listAdapter);
        setListShown(true);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    setHasOptionsMenu(true);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater )
    {
        inflater.inflate(R.menu.logviewermenu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
        case R.id.refreshmenu:
            refresh();
            break;
            
        case R.id.savelogsmenu:
            saveLog();
            break;
        
        case R.id.buffermenu:
            showOptionsDialog(1);
            break;
        
        case R.id.logslevelmenu:
            showOptionsDialog(2);
            break;
        
        // The pid and tag menu items open editor types 4 and 5 directly, without the type 3
        // chooser.
        case R.id.filterpidmenu:
            showOptionsDialog(4);
            break;
        
        case R.id.filtertagmenu:
            showOptionsDialog(5);
            break;
        
        default:
            Log.d("XXXXXX: ", item.getItemId() + "");
            handled = super.onOptionsItemSelected(item);
            break;
        }
        
        return handled;
    }

    @Override
    public void onPause()
    {
        // Dropping the dialog here means a load that finishes after pausing finds it null and
        // skips the dismiss.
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
        super.onResume();
        
		((ASIActivity)getActivity()).getTitleBar().setTitle(R.string.logs);
    }
    
    
    @Override
    public void onStart()
    {
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent( "LogViewer" );
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        FlurryAgent.onEndSession(getActivity());
        super.onStop();
    }


}
