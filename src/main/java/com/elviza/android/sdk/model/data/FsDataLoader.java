/*
 * Fetches the fsdata JSON object from a URL on a background daemon thread and hands it to
 * registered listeners. start launches the thread. run appends mode=json to the URL, retries every
 * ten seconds after I/O errors, and stops after a successful parse or a malformed URL. The
 * listener list and the parsed fsdata share one lock, so each listener gets each successful fetch
 * once, whether it registered before or after the data arrived.
 */
package com.elviza.android.sdk.model.data;

import android.net.Uri;

import com.elviza.android.sdk.sync.util.SyncUtils;
import com.elviza.common.LogUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FsDataLoader implements Runnable {
	// constant
	private static final String URL_FORMAT = "json";
	private static final String URL_FORMAT_PARAM = "mode";
	
	private ArrayList<FsDataInterestListener> fsDataInterestListeners = new ArrayList<FsDataInterestListener>();
	private JsonObject fsdata;
	private boolean prebidAdsEnabled;
	private final String hostFsdataUrl;
	private boolean running;
	private Thread thread;

	public FsDataLoader(String hostFsdataUrl) {
		this.hostFsdataUrl = hostFsdataUrl;
	}
	
	@Override
	public void run() {
		running = true;
		while (running) {
			try {
				// build complete url
				URL url = new URL(Uri.parse(hostFsdataUrl).buildUpon().appendQueryParameter(URL_FORMAT_PARAM, URL_FORMAT).build().toString());
				String jsonString = SyncUtils.getResponseFromHttpUrl(url);
				JsonParser jsonParser = new JsonParser();
				// The cast fails with a runtime exception if the response is valid JSON but not an
				// object; that exception is not caught and ends the thread.
				// Set under the listeners' lock, so a listener added meanwhile gets it once.
				synchronized(fsDataInterestListeners) {
					fsdata = (JsonObject)jsonParser.parse(jsonString);
					prebidAdsEnabled = true;
					fireFsDataInterestUpdate();
				}
				running = false;
			} catch (MalformedURLException e) {
				fireMalformedFsdataUrl(hostFsdataUrl);
				running = false;
			} catch (IOException e) {
				LogUtil.e("FsDataLoader.run", e.getMessage(), e);
				try {
					// An interrupt only cuts the wait short; running stays true and the fetch is
					// tried again.
					Thread.sleep(10000L); // 10 seconds
				} catch (InterruptedException e2) {
					running = true;
				}
			}
		}
	}
	
	/**
	 * Here updateFsData runs on the caller's thread while the lock is held; from run it runs on
	 * the loader thread.
	 */
	public void addFsDataInterestListener(FsDataInterestListener lis) {
		synchronized(fsDataInterestListeners) {
			fsDataInterestListeners.add(lis);
			if (fsdata != null) {
				lis.updateFsData(fsdata);
			}
		}
	}
	
	private void fireFsDataInterestUpdate() {
		synchronized(fsDataInterestListeners) {
			for (FsDataInterestListener lis : fsDataInterestListeners) {
				lis.updateFsData(fsdata);
			}
		}		
	}
	
	/**
	 * Malformed-URL reports are not replayed, so listeners registered later never receive one.
	 */
	private void fireMalformedFsdataUrl(String url) {
		synchronized(fsDataInterestListeners) {
			for (FsDataInterestListener lis : fsDataInterestListeners) {
				lis.malformedFsdataUrl(url);
			}
		}
	}
	
	/**
	 * Starts a thread only when none is alive. Once a fetch has finished, calling this again
	 * fetches anew and notifies every listener again.
	 */
	public void start() {
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
		}
	}
}
