/*
 * Handles the buttons of the crash-report prompt: OK sends the saved reports and No deletes them;
 * any other button does nothing.
 */
package com.synotra.asipro.utils;

import android.content.DialogInterface;

class ReportDialogListener implements DialogInterface.OnClickListener{
  final CrashReporter crashReporter; 

  ReportDialogListener(CrashReporter crashReporter){
    this.crashReporter = crashReporter;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int button) {
    if(button==DialogInterface.BUTTON_POSITIVE){  
      crashReporter.sendReports();
    } else if(button==DialogInterface.BUTTON_NEGATIVE){
      crashReporter.deleteReports();
    }
  }
}
