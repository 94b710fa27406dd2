/*
 * Saves a text report for each uncaught exception to app-private storage and later offers to email
 * the saved reports. install() must run first: it makes this instance the default
 * uncaught-exception handler, keeping the previous handler to pass crashes on to, and records
 * package and build details, the storage path and the Context used for files, dialogs and
 * formatting. uncaughtException() writes a .bugreport file. On a later start, checkAndPrompt()
 * shows a dialog whose listener calls either sendReports() or deleteReports().
 */
package com.synotra.asipro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.synotra.asipro.R;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Random;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
  String filePath;
  String packageName;
  String appVersion;
  String model;
  String product;
  String device;
  String display;
  String brand;
  String androidVersion;
  private static CrashReporter instance;
  /**
   * Handler that was the default before install(); every crash is handed on to it after the report
   * is saved, so the usual crash handling still takes place.
   */
  private Thread.UncaughtExceptionHandler defaultHandler;
  
  private Context context;

  /**
   * Free bytes on the data partition, computed as available blocks times block size, e.g. 1000
   * blocks of 4096 bytes gives 4,096,000.
   */
  public long getAvailableInternalMemory() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    // Both counts are held as long before multiplying, so partitions larger than 2 GB don't
    // overflow int.
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();
    return availableBlocks * blockSize;
  }

  /**
   * Total size of the data partition, computed the same way from the total block count.
   */
  public long getTotalInternalMemory() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    long blockSize = stat.getBlockSize();
    long totalBlocks = stat.getBlockCount();
    return totalBlocks * blockSize;
  }

  /**
   * Must run before any other instance method, because reports, file paths and dialogs all read
   * the fields and context set here.
   */
  public void install(Context context) {
    // Installing again (the activity is created anew) keeps the handler found the first time,
    // instead of handing crashes on to this reporter itself.
    if (Thread.getDefaultUncaughtExceptionHandler() != this) {
      defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(this);
    }
    collectDeviceInfo(context);
    this.context = context;
  }

  /**
   * Fills the fields that getDeviceInfo() prints. The Build values are set inside the same try, so
   * if the package lookup fails, every field, filePath included, keeps its earlier value, which is
   * null on the first call.
   */
  void collectDeviceInfo(Context context) {
    PackageInfo pi;
    PackageManager pm = context.getPackageManager();
    try {
      pi = pm.getPackageInfo(context.getPackageName(), 0);

      this.appVersion = pi.versionName;
      this.packageName = pi.packageName;
      this.filePath = context.getFilesDir().getAbsolutePath();
      this.model = Build.MODEL;
      this.androidVersion = Build.VERSION.RELEASE;
      this.brand = Build.BRAND;
      this.device = Build.DEVICE;
      this.display = Build.DISPLAY;
      this.product = Build.PRODUCT;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the device section of a report, one "Label : value" line per field; the memory sizes
   * are formatted through the stored context into readable units such as MB or GB.
   */
  public String getDeviceInfo() {
    StringBuffer sb = new StringBuffer();
    sb.append("").append("Version : ").append(appVersion).append("\n");
    sb.append("Package : ").append(packageName).append("\n");
    sb.append("FilePath : ").append(filePath).append("\n");
    sb.append("Model : ").append(model).append("\n");
    sb.append("Android Version : ").append(androidVersion).append("\n");
    sb.append("Brand : ").append(brand).append("\n");
    sb.append("Device : ").append(device).append("\n");
    sb.append("Display : ").append(display).append("\n");
    sb.append("Product : ").append(product).append("\n");
    sb.append("Total Internal memory : ").append(Formatter.formatFileSize(context, getTotalInternalMemory())).append("\n");
    sb.append("Available Internal memory : ").append(Formatter.formatFileSize(context, getAvailableInternalMemory())).append("\n");

    return sb.toString();
  }

  /**
   * Lazily creates the one shared reporter; install() still has to be called on it before reports
   * can be written or listed.
   */
  public static CrashReporter getInstance() {
    if (instance == null) {
      instance = new CrashReporter();
    }
    return instance;
  }

  /**
   * The dialog is built on the context stored by install(), not on the parameter. Because it can't
   * be cancelled, the user must choose OK or No, so the reports are either sent or deleted.
   */
  public void checkAndPrompt(Context context) {
    try {
      if (hasReports()) {
        ReportDialogListener rl = new ReportDialogListener(this);

        new AlertDialog.Builder(this.context).setTitle(R.string.bug_title)
            .setIcon(R.drawable.icon).setMessage(R.string.bug_detail)
            .setPositiveButton(android.R.string.ok, rl)
            .setNegativeButton(android.R.string.no, rl).setCancelable(false).create().show();

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void sendReports() {
    try {
      String report = "";
      String[] files = listBugReports();
      int count = 0;
      for (String bugReport : files) {
        count++;
        // Only the first three reports are included; all are deleted
        if (count <= 3) {
          report += "New Trace collected :\n";
          report += "=====================\n ";
          String filePath = this.filePath+"/"+bugReport;
          BufferedReader input = new BufferedReader(new FileReader(filePath));
          String line = null;
          while (( line = input.readLine()) != null){
            report += line + "\n";
          }
          input.close();
        }
        new File(this.filePath+"/" +bugReport).delete();
      }
      // An exception while reading file k skips the email entirely; files before k are already
      // deleted, and file k and the later files stay on disk.
      sendReport(context, report);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes every saved report without sending it; the prompt dialog calls this when the user
   * declines.
   */
  public void deleteReports() {
    try {
      for (String bugReport : listBugReports()) {
        new File(this.filePath + "/" + bugReport).delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The name holds a random number from 0 to 99998, e.g. bugreport-4821.bugreport. Write errors
   * are dropped silently.
   */
  private void saveReport(String report) {
    try {
      String number = String.valueOf(new Random().nextInt(99999));
      String fileName = "bugreport-" + number + ".bugreport";

      // MODE_PRIVATE replaces any existing file with the same name rather than appending to it.
      FileOutputStream trace = context.openFileOutput(fileName, Context.MODE_PRIVATE);
      trace.write(report.getBytes());
      trace.close();
    } catch (IOException ioe) {
    }
  }
  
  @Override
  public void uncaughtException(Thread thread, Throwable exception) {
    StringBuffer errorReport = new StringBuffer();

    Date date = new Date();

    errorReport.append("Error Report collected on : ").append(date.toString());
    errorReport.append("\n\n");
    errorReport.append("Informations :\n");
    errorReport.append("\n");
    errorReport.append("==============\n");
    errorReport.append("\n");
    errorReport.append( getDeviceInfo());
    errorReport.append("\n\n");
    errorReport.append("Stack :\n");
    errorReport.append("======= :\n");
    final StringWriter result = new StringWriter();
    final PrintWriter printWriter = new PrintWriter(result);
    exception.printStackTrace(printWriter);
    errorReport.append(result.toString());

    errorReport.append("\n");
    errorReport.append("Cause : \n");
    errorReport.append("======= \n");

    // Throwable.printStackTrace already prints "Caused by" sections, so the traces this loop adds
    // repeat those causes as separate stacks.
    Throwable cause = exception.getCause();
    while (cause != null) {
      // The StringWriter is reused, so its buffer is cleared before each cause; otherwise the
      // earlier traces would be appended again.
      result.getBuffer().setLength(0);
      cause.printStackTrace(printWriter);
      errorReport.append(result.toString());
      cause = cause.getCause();
    }
    printWriter.close();
    errorReport.append("****  End of current Report ***");
    saveReport(errorReport.toString());
    
		FlurryAgent.onStartSession(context, "ErrorReporter");
		// Flurry receives the brand, model and Android release as the error message, with the
		// exception attached.
		FlurryAgent.onError("ErrorReporter", Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE, exception);
		
    // Passing the crash on last ensures the report file exists before the previous handler runs.
    defaultHandler.uncaughtException(thread, exception);
  }

  /**
   * Opens a chooser for apps that handle message/rfc822, with the recipient, subject and body
   * filled in; the subject reads like "bug on <app name> <version> on <model> <release>".
   */
  private void sendReport(Context context, String string) {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    String subject = "bug on " + this.context.getString(R.string.app_name) + " " + appVersion +" on "+ Build.MODEL + " " + Build.VERSION.RELEASE;
    
    String body = "Bug Report" + "\n\n" + string + "\n\n";
    
    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"bugreport@reports.example"});
    sendIntent.putExtra(Intent.EXTRA_TEXT, body);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendIntent.setType("message/rfc822");
    
    context.startActivity(Intent.createChooser(sendIntent, "Title:"));
  }

  /**
   * mkdir() creates filePath if it is missing so that list() has a directory to read. If list()
   * still returns null, the NullPointerException that follows is caught by each caller's exception
   * handler.
   */
  private String[] listBugReports() {
    String filesPath = this.filePath + "/";
    File file = new File(filesPath);
    file.mkdir();
    return file.list(new BugReportFilter(this));
  }

  private boolean hasReports() {
    return listBugReports().length > 0;
  }
}
