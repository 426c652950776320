/*
 * Main screen that checks for a system hosts file and for root, then wires the block, unblock and
 * download controls. onCreate fills the state the listeners share: hostsFilePath, rooted,
 * hostsFileDownloaded, progressBar, statusText and the commands array, whose entry 0 copies the
 * downloaded list into /system/etc/hosts and entry 1 resets whichever hosts file was found to a
 * single localhost line.
 */
package com.bralerel.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class MainActivity extends Activity {
	/**
	 * Path of the downloaded list inside the app's data directory, set in onCreate.
	 */
	String hostsFilePath;
	boolean rooted = false;
	ProgressBar progressBar;
	/**
	 * Set true here when the file already exists and by HostsDownloadTask after a successful
	 * download.
	 */
	boolean hostsFileDownloaded = false;
	TextView statusText;
	private TextView hostsFileText;
	static boolean fileExists(String path) {
		return (new File(path)).exists();
	}

	private final String localhostEntry = "127.0.0.1 localhost";
	/**
	 * Entry 1 starts empty and is filled in onCreate once a hosts file is found.
	 */
	final String[] commands = new String[] {
		"cp /data/data/com.bralerel.app/files/hosts /system/etc/hosts",
		""
	};
	private Button blockButton;
	private Button unblockButton;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hostsFilePath = getApplicationInfo().dataDir + "/files/hosts";
        progressBar = (ProgressBar)findViewById(R.id.p_bar);
        statusText = (TextView)findViewById(R.id.txt_file_status);
        CheckBox CB_root = (CheckBox)findViewById(R.id.c_box_root);
        CheckBox CB_hostfile = (CheckBox)findViewById(R.id.c_box_hostfile);
        hostsFileText = (TextView)findViewById(R.id.txt_hosts_file);
        // /system/etc/hosts is checked first and /etc/hosts is the fallback; the path found is the
        // one the unblock command overwrites.
        if(fileExists("/system/etc/hosts")){
        	commands[1] = "echo " + localhostEntry + " > /system/etc/hosts";
        	hostsFileText.setText("Hosts File found: /system/etc/hosts");
        	CB_hostfile.setChecked(true);        	
        }else{
        	if(fileExists("/etc/hosts")){
            	commands[1] = "echo " + localhostEntry + " > /etc/hosts";
            	hostsFileText.setText("Hosts File found: /etc/hosts");
            	CB_hostfile.setChecked(true);        	
        	}else{
        		hostsFileText.setText("Hosts File not found");
        		CB_hostfile.setChecked(false);
        		// Returning here leaves rooted false and attaches no click listeners to the
        		// buttons or the download link.
        		return;
        	}
        }
        // Root is probed only after a hosts file has been found.
        rooted = RootDetector.isRooted();        
        	if(rooted){
            	CB_root.setChecked(true);  
                blockButton = (Button)findViewById(R.id.btn_block_ad);
                blockButton.setOnClickListener(new BlockAdListener(this));
                unblockButton = (Button)findViewById(R.id.btn_unblock_ad);
                unblockButton.setOnClickListener(new UnblockAdListener(this));
                unblockButton.setEnabled(true);
                CheckBox CB_download = (CheckBox)findViewById(R.id.c_box_download);
                TextView txt_file_download = (TextView)findViewById(R.id.txt_file_download);
                LinearLayout ll_download = (LinearLayout)findViewById(R.id.ll_download);                
                // A file left from an earlier run counts as downloaded, so the link offers an
                // update instead.
                if(fileExists(getApplicationInfo().dataDir + "/files/hosts")){
                	CB_download.setChecked(true);
                	txt_file_download.setText(Html.fromHtml("<u>Update file</u>"));
                	hostsFileDownloaded = true;
                }else{
                	CB_download.setChecked(false);
                	txt_file_download.setText(Html.fromHtml("<u>Download file</u>"));

                }
                txt_file_download.setOnClickListener(new DownloadClickListener(this,CB_download,txt_file_download,ll_download));
        	} else {
            	CB_root.setChecked(false);
            	unblockButton = (Button)findViewById(R.id.btn_unblock_ad);
            	unblockButton.setEnabled(false);
        	}
        
    }



}
