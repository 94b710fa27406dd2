/*
 * Builds the log viewer's option dialogs, and the type stored in the arguments picks one of five.
 * Each choice writes straight into LogViewerFragment's static fields (command, level index, pid
 * filter or tag filter). It then asks the hosting ASIActivity to refresh the current fragment,
 * which reloads the log with the new settings, so the host must be an ASIActivity. Types other
 * than 1 to 5 yield a null dialog.
 */
package com.synotra.asipro.applist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.widget.EditText;
import android.widget.Toast;

import com.synotra.asipro.ASIActivity;
import com.synotra.asipro.R;

public class LogOptionsDialog extends DialogFragment
{

    /**
     * The type goes into the arguments bundle rather than a field, so it is still there when the
     * fragment is recreated and onCreateDialog runs again.
     */
    static LogOptionsDialog newInstance(int type)
    {
        LogOptionsDialog f = new LogOptionsDialog();

        Bundle args = new Bundle();
        args.putInt("mType", type);
        f.setArguments(args);
        
        return f;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int mType = getArguments().getInt("mType");
        Dialog d;
        
        switch (mType)
        {
        
        // Type 1 picks the log buffer. Each command prefix ends in '*:' so loadLogs can append a
        // level char; for example item 1 with levelIndex 0 runs 'logcat -d -b radio -v time *:V'.
        case 1:
             
            // The order of these labels must match the item cases 0 to 2 below, and item 0 starts
            // checked.
            String[] bufferItems = new String[] { getString(R.string.main), getString(R.string.radio), getString(R.string.event) };
            
          d = new AlertDialog.Builder(getActivity())
          .setIcon(R.drawable.logs)
          .setTitle(R.string.log_buffer)
          .setSingleChoiceItems(bufferItems, 0, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int item) {
            switch(item){
            case 0: 
                LogViewerFragment.logcatCommand = "logcat -d -v time *:";
                break;
            case 1: 
                LogViewerFragment.logcatCommand = "logcat -d -b radio -v time *:";
                break;
            case 2: 
                LogViewerFragment.logcatCommand = "logcat -d -b events -v time *:";
                break;
            }
            
            ((ASIActivity)getActivity()).refreshCurrentFragment();
        }
    })

          
    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        
        // The buffer choice already took effect when an item was clicked, so this button only
        // closes the dialog.
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
        }
    }).create();
            break;
        
        // Type 2 picks the minimum level. The checked item is the current levelIndex, and items 0
        // to 4 map to V, D, I, W and E in LogViewerFragment.levelChars.
        case 2:
            d= new AlertDialog.Builder(getActivity())
            .setTitle(R.string.log_level)
            .setNeutralButton(R.string.close, null)
            .setSingleChoiceItems(
                    new CharSequence[] { Html.fromHtml("<font color=\"#7A7A7A\">Verbose</font>"),
                            Html.fromHtml("<font color=\"#0000FF\">Debug</font>"),
                            Html.fromHtml("<font color=\"#00FF00\">Info</font>"),
                            Html.fromHtml("<font color=\"#FFFF00\">Warning</font>"),
                            Html.fromHtml("<font color=\"#FF0000\">Error</font>") }, LogViewerFragment.levelIndex,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The clicked position becomes levelIndex directly, so the item order
                            // here must stay in step with levelChars.
                            LogViewerFragment.levelIndex = which;
                            ((ASIActivity)getActivity()).refreshCurrentFragment();
                        }
                    }).create();
            break;
        
        
        case 3:
            
            // Type 3 lets the user choose between the pid and tag filters. Each choice closes this
            // dialog, asks the activity for its managed dialog id 4 or 5, and then refreshes.
            String[] filterItems = new String[] { getString(R.string.pid_filter), getString(R.string.tag_filter) };
            
            d= new AlertDialog.Builder(getActivity())
            .setIcon(R.drawable.filter)
            .setTitle(R.string.filter_menu)
            .setSingleChoiceItems(filterItems, 0, new DialogInterface.OnClickListener()
            {
                @SuppressWarnings("deprecation")
                public void onClick(DialogInterface dialog, int item)
                {
                    switch (item)
                    {
                    case 0:
                        dialog.dismiss();
                        getActivity().showDialog(4);
                        break;
                    
                    case 1:
                        dialog.dismiss();
                        getActivity().showDialog(5);
                        break;
                    }
                    
                    ((ASIActivity) getActivity()).refreshCurrentFragment();
                }
            })
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).create();
            break;
        
        
        // Type 4 edits the pid filter, prefilled with the current value; 0 means no filter and
        // shows as '0'.
        case 4:
            final EditText pidText = new EditText(getActivity());
            pidText.setText(LogViewerFragment.pidFilter + "");
            
            d= new AlertDialog.Builder(getActivity()).setTitle(R.string.pid_filter)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            String newValue = pidText.getText().toString();
                            
                            // Blank or whitespace-only input becomes null, which resets the filter
                            // to 0.
                            if (newValue != null)
                            {
                                newValue = newValue.trim();
                                if (newValue.length() == 0)
                                {
                                    newValue = null;
                                }
                            }
                            
                            if (newValue == null)
                            {
                                LogViewerFragment.pidFilter = 0;
                            }
                            else
                            {
                                // Text that is not an integer, for example 'abc', makes parseInt
                                // throw. A toast is then shown and the filter is reset to 0
                                // instead of keeping the old value.
                                try
                                {
                                    LogViewerFragment.pidFilter = Integer.parseInt(newValue);
                                }
                                catch (Exception e)
                                {
                                    Toast.makeText(getActivity(), R.string.invalidpid, Toast.LENGTH_SHORT).show();
                                    LogViewerFragment.pidFilter = 0;
                                }
                            }
                            
                            ((ASIActivity) getActivity()).refreshCurrentFragment();
                        }
                    })

                    .setNegativeButton(android.R.string.cancel, null).setView(pidText).create();
            break;
            
        // Type 5 edits the tag filter, prefilled with the current text; a null filter leaves the
        // field empty.
        case 5:
            final EditText tagText = new EditText(getActivity());
            tagText.setText(LogViewerFragment.tagFilter);

            d= new AlertDialog.Builder(getActivity()).setTitle(R.string.tag_filter)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            String newValue = tagText.getText().toString();
                            
                            // Trimming first means input of only spaces becomes null, which
                            // switches tag matching off in parseLogLine.
                            if (newValue != null)
                            {
                                newValue = newValue.trim();
                                if (newValue.length() == 0)
                                {
                                    newValue = null;
                                }
                            }
                            
                            // The stored text is later matched case-insensitively as a substring
                            // of each tag.
                            LogViewerFragment.tagFilter = newValue;
                            ((ASIActivity) getActivity()).refreshCurrentFragment();
                        }
                    })

                    .setNegativeButton(android.R.string.cancel, null).setView(tagText).create();
            break;
        default:
            d=null;
        }
        
        return d;
    }
    
    
}
