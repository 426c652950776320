/*
 * Reacts to the download or update link by hiding the checkbox and link, stacking the layout
 * vertically, showing the progress bar and offering a single-choice dialog of three hosts sources,
 * whose pick HostsSourceListener turns into a download.
 */
package com.bralerel.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

final class DownloadClickListener implements View.OnClickListener {
	final MainActivity activity;
	final CheckBox checkBox;
	final TextView textView;
	final LinearLayout layout;
	DownloadClickListener(MainActivity mainActivity,CheckBox checkBox, TextView textView, LinearLayout ll_download){
		this.activity = mainActivity;
		this.checkBox = checkBox;
		this.textView = textView;
		this.layout = ll_download;
	}
	@Override
	public final void onClick(View view) {
		checkBox.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		layout.setOrientation(LinearLayout.VERTICAL);
		  activity.progressBar.setVisibility(View.VISIBLE);
		  
		  final CharSequence[] items = {"MVPS","pgl.yoyo.org","hostfile.mine.nu"};
		  	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		  	builder.setTitle("Hosts:");
		  	// -1 preselects nothing, so a download starts only when the user taps an item, and the
		  	// tapped position becomes the index HostsSourceListener receives.
		  	builder.setSingleChoiceItems(items, -1, new HostsSourceListener(activity));
		  	AlertDialog alert = builder.create();
		  	alert.show();
	}
}
