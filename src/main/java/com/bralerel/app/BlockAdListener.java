/*
 * Handles the block button: on a rooted device with a hosts list in the app's files directory, it
 * remounts /system read-write through su, runs commands[0] to copy that list over
 * /system/etc/hosts, remounts /system read-only and shows the command it ran.
 */
package com.bralerel.app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

final class BlockAdListener implements View.OnClickListener {
	final MainActivity activity;
	BlockAdListener(MainActivity mainActivity){
		activity = mainActivity;
	}
	@Override
	public final void onClick(View view) {
		if(activity.rooted){
			// Goes ahead if the download task reported success or the file is already on disk from
			// an earlier run.
			if(!activity.hostsFileDownloaded && !MainActivity.fileExists(activity.hostsFilePath)){
				Toast.makeText(activity, "File hosts not found", Toast.LENGTH_SHORT).show();
				return;
			}
			((LinearLayout)activity.findViewById(R.id.ll_command)).setVisibility(View.VISIBLE);
	        try{
	        	if(MainActivity.fileExists(activity.getApplicationInfo().dataDir + "/files/hosts")){
	        		// waitFor holds the copy back until /system has been remounted writable.
	        		Runtime.getRuntime().exec(new String[]{"su","-c","mount -o rw,remount -t yaffs2 /dev/block/mtdblock3 /system"}).waitFor();
	        		Runtime.getRuntime().exec(new String[]{"su","-c", activity.commands[0]}).waitFor();
	        		Runtime.getRuntime().exec(new String[]{"su","-c","mount -o ro,remount -t yaffs2 /dev/block/mtdblock3 /system"});
			        ((TextView)activity.findViewById(R.id.txt_command)).setText(activity.commands[0]);
	        	}
	        }
	        catch (IOException | InterruptedException e1) {
	        	e1.printStackTrace();
	        }
	        // This toast runs after the try block whether or not the commands ran.
	        Toast.makeText(activity, "AD Blocked", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(activity, "Device is not rooted", Toast.LENGTH_SHORT).show();
		}
	}
}
