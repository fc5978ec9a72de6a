/*
 * Base for link strategies: startLink and stopLink toggle DeviceNoticeManager's background flag.
 * startSearch runs a DeviceSearcher whose found devices go to resultListener while searching is
 * true. A true answer from the listener, or the 45-second SearchTimeoutThread, calls stopSearch,
 * which clears the flag, stops the searcher and cancels the timer.
 */
package com.bradavan.dtcloud.device.link;

import android.content.Context;

import com.bradavan.dtcloud.device.DeviceNoticeManager;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.scanner.DeviceSearchCallback;
import com.bradavan.dtcloud.device.scanner.DeviceSearcher;
import com.bradavan.dtcloud.util.Logger;

public abstract class BaseLinkManipulator implements LinkCallback {

	public abstract void init(Context context, String ssid, String password, String userToken, String productType);

	public LinkListener resultListener;

	private DeviceSearcher searcher;

	private SearchTimeoutThread searchTimer;

	private boolean searching = false;

	public void setResultListener(LinkListener resultListener) {
		this.resultListener = resultListener;
	}

	public void startLink() {
		DeviceNoticeManager.setInBackground(true);
	}

	public void stopLink() {
		DeviceNoticeManager.setInBackground(false);
	}

	public void startSearch() {
		searcher = new DeviceSearcher("100");
		searcher.setListener(new DeviceSearchCallback() {
			@Override
			public void onDeviceFound(DeviceInfo deviceInfo) {
				if (searching) {
					boolean r = false;
					if (resultListener != null) {
						r = resultListener.onConnect(deviceInfo);
					}

					if (r) {
						stopSearch();
					}
				}
			}
		});
		// Only one timer runs per search; stopSearch clears the field, so the next startSearch
		// gets a fresh 45-second window.
		if (searchTimer == null) {
			searchTimer = new SearchTimeoutThread();
			searchTimer.start();
		}
		// Set before the searcher starts, so devices reported right away are accepted.
		searching = true;
		searcher.start();
	}

	public void stopSearch() {
		searching = false;
		if (searcher != null) {
			searcher.stop();
			searcher = null;
		}
		if (searchTimer != null) {
			searchTimer.cancelled = true;
			searchTimer = null;
		}
	}

	class SearchTimeoutThread extends Thread {
		public boolean cancelled = false;
		public int timeoutMs = 45 * 1000;

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			long spent = 0;
			try {
				// Checked every 2 seconds, so a cancel is seen within 2 seconds; an interrupt
				// leaves the loop and, unless cancelled, counts as a timeout.
				while (spent < timeoutMs) {
					if (cancelled) {
						break;
					}
					Thread.sleep(2 * 1000);

					long end = System.currentTimeMillis();
					spent = end - start;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (cancelled) {
				return;
			}

			// 搜索设备超时
			Logger.log("LinkManipulator", "search time out");
			if (searching) {
				if (resultListener != null) {
					resultListener.onTimeout();
				}
				stopSearch();
			}

		}
	}
}
