/*
 * Downloads one hosts list off the UI thread into the app's private file "hosts", reporting
 * percentage progress to the activity's bar and status text, and on success sets
 * activity.hostsFileDownloaded so the block button accepts the file. The callbacks run in
 * AsyncTask order: onPreExecute, then doInBackground with repeated onProgressUpdate calls, then
 * onPostExecute.
 */
package com.bralerel.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class HostsDownloadTask extends AsyncTask<String, String, String> {
	final MainActivity activity;
	HostsDownloadTask(MainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}
	
	/**
	 * Only urls[0] is used; it is returned on success and null after any exception, which
	 * onPostExecute reads as failure.
	 */
	private String downloadFile(String... urls){
		String downloadedUrl = null;
		try{
            URL url = new URL(urls[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(urls[0]);
			HttpResponse getResponse = httpClient.execute(getRequest);
			HttpEntity getResponseEntity = getResponse.getEntity();
			// The content length from the HTTP response is the denominator for the progress
			// percentage.
			int len = (int) getResponseEntity.getContentLength();

            // this will be useful so that you can show a typical 0-100% progress bar
            
            // download the file
            InputStream input = new BufferedInputStream(url.openStream(),8192);
            OutputStream output = activity.openFileOutput("hosts", Context.MODE_WORLD_READABLE);

            byte data[] = new byte[1024];
            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                publishProgress(""+(int)((total*100)/len));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            downloadedUrl = urls[0];
		}catch(Exception e){
			Log.e("Error: ", ""+e.getMessage());
		}
		return downloadedUrl;
	}
    

	@Override
	protected final String doInBackground(String... urls) {
		return downloadFile(urls);
	}

	@Override
	protected final void onPostExecute(String downloadedUrl) {
		if(downloadedUrl != null) this.activity.hostsFileDownloaded = true;
	}

	@Override
	protected final void onPreExecute() {
		this.activity.statusText.setText("Download file hosts: 0%");
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(String... percArr) {
		// The published string is parsed back to an int for the bar.
		this.activity.progressBar.setProgress(Integer.parseInt(percArr[0]));
		this.activity.statusText.setText("Download file hosts: "+percArr[0]+"%");
	}

}
