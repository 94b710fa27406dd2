/*
 * Accepts only file names ending in .bugreport, so listing a directory with it returns just saved
 * crash report files.
 */
package com.synotra.asipro.utils;

import java.io.File;
import java.io.FilenameFilter;

class BugReportFilter implements FilenameFilter {
  final CrashReporter crashReporter; 

  BugReportFilter(CrashReporter crashReporter){
    this.crashReporter = crashReporter;
  }

  @Override
  public boolean accept(File dir, String name) {    
    return name.endsWith(".bugreport");
  }
}
