/*
 * Asks the user to confirm uninstalling a package and, on OK, passes the request to the system's
 * delete activity. newInstance stores the title resource and the package name in the fragment
 * arguments, and onCreateDialog reads them back when the dialog is built, including after the
 * fragment is recreated.
 */
package com.synotra.asipro.applist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.synotra.asipro.R;

public class ConfirmDialogFragment extends DialogFragment
{
  public static ConfirmDialogFragment newInstance(int title, String message)
  {
    ConfirmDialogFragment frag = new ConfirmDialogFragment();
    Bundle args = new Bundle();
    
    args.putInt("title", title);
    args.putString("message", message);
    frag.setArguments(args);
    
    return frag;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    int title = this.getArguments().getInt("title");
    // The package name travels in the arguments, so each dialog keeps its own.
    final String message = this.getArguments().getString("message");
    
    return new AlertDialog.Builder(getActivity())
    .setIcon(R.drawable.icon)
    .setTitle(title)
    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
        // The message is used as the package name, so com.example.app gives the URI
        // package:com.example.app.
        Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + message));
        PackageManager pm = getActivity().getPackageManager();
        
        // Checks that some activity handles the delete intent; starting one with no handler would
        // throw, so a toast reports the failure instead.
        boolean ok =  pm.queryIntentActivities(intent, 0).size() > 0;
        
        if (ok)
        {
          startActivity(intent);
        }
        
        if (!ok)
        {
          Toast.makeText(getActivity(), R.string.uninstall_failed, Toast.LENGTH_SHORT).show();
        }
      }
    })
    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
    {
      // AlertDialog buttons close the dialog after their listener runs, so cancel needs no code.
      public void onClick(DialogInterface dialog, int whichButton)
      {
      }
    })
    .create();
  }
}
