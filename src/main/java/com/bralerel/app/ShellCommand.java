/*
 * Fixed argument arrays for the commands CommandRunner runs.
 */
package com.bralerel.app;

public enum ShellCommand {
  check_su_binary(new String[]{"/system/xbin/which", "su"});

  String[] commandArgs;

  ShellCommand(String[] command) {
    this.commandArgs = command;
  }
}
