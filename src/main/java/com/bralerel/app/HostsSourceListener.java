/*
 * Starts a HostsDownloadTask for the picked dialog item, splicing the item's index into the list
 * URL, then closes the dialog.
 */
package com.bralerel.app;

import android.content.DialogInterface;

final class HostsSourceListener implements android.content.DialogInterface.OnClickListener{
	final MainActivity activity;
	HostsSourceListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int index) {
    	(new HostsDownloadTask(activity)).execute(new String[] {"https://www.hostlists.example/hosts/hosts"+index+".txt"});
		dialog.cancel();
	}

}
