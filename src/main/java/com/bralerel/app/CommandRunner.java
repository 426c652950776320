/*
 * Runs a ShellCommand's argument array as a process and collects its standard output line by line;
 * RootDetector reads the result to decide whether su exists.
 */
package com.bralerel.app;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

class CommandRunner {
  private static String TAG = CommandRunner.class.getName();

  public static ArrayList<String> runCommand(ShellCommand cmd_to_run) {
    ArrayList<String> output = new ArrayList<String>();
    Process process;
    try {
      process = Runtime.getRuntime().exec(cmd_to_run.commandArgs);
    }
    catch (Exception e) {
      // Null, unlike an empty list, means the process could not be started at all.
      return null;
    }
    BufferedReader process_reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    
    String readLineStr = ""; 
    try{
    while ((readLineStr = process_reader.readLine()) != null) {
    	Log.d(TAG, "--> Line received: " + readLineStr);
    	output.add(readLineStr);
    }
    }catch(Exception e){
    	e.printStackTrace();
    }
    process.destroy();
    Log.d(TAG, "--> Full response was: " + output);
    return output;
  }
}
