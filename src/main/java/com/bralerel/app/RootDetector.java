/*
 * Judges whether the device is rooted from three signals in turn: test-keys in the build tags, a
 * Superuser.apk in /system/app, and finally output from looking up su through CommandRunner.
 */
package com.bralerel.app;

import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class RootDetector {
  private static String TAG = RootDetector.class.getName();

  public static boolean isRooted() {
    String buildTags = Build.TAGS;
    if ((buildTags != null && buildTags.contains("test-keys")) || hasSuperuserApk()) {
      return true;
    }
    // the su lookup prints su's path only when it finds one
    ArrayList<String> commandOutput = CommandRunner.runCommand(ShellCommand.check_su_binary);
    return commandOutput != null && !commandOutput.isEmpty();
  }

  private static boolean hasSuperuserApk() {
    try {
      return new File("/system/app/Superuser.apk").exists();
    }
    catch (Exception e) {
      // Any failure while checking the file counts as not present.
      return false;
    }
  }
}
