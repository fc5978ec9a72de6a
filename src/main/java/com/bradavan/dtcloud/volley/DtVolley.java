/*
 * Lazily creates a single process-wide Volley request queue, bound to the application context from
 * DtCloudManager, and starts the queue as soon as it is created.
 */
package com.bradavan.dtcloud.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bradavan.dtcloud.DtCloudManager;

public class DtVolley {
	private static volatile DtVolley mInstance;
	private RequestQueue mRequestQueue = null;

	private DtVolley() {
		mRequestQueue = Volley.newRequestQueue(DtCloudManager.getApplicationContex());
		mRequestQueue.start();
	}

	public static DtVolley getInstance() {
		// Double-checked locking; the volatile field makes other threads see a fully constructed
		// instance before they use it.
		if (mInstance == null) {
			synchronized (DtVolley.class) {
				if (mInstance == null) {
					mInstance = new DtVolley();
				}
			}
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return this.mRequestQueue;
	}
}
