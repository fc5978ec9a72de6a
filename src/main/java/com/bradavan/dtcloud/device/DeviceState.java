/*
 * Holds one device's MAC, host, time of last near sighting, and two presence flags, near and
 * remote. Each flag is -1 until it is set. A device counts as online when either flag is 1, and
 * both setters report to DeviceStateManager only when that combined online value changes.
 */
package com.bradavan.dtcloud.device;

import com.bradavan.dtcloud.util.Logger;

public class DeviceState {

	private String mac;
	private String host;
	private long lastActiveTime;
	/**
	 * -1 means the flag was never set, and any value other than 1 counts as not near.
	 */
	private int nearState = -1;
	private int remoteState = -1;

	public String getMac() {
		return mac;
	}

	public void setRemoteState(int remoteState) {
		Logger.log("DeviceState", "setRemoteState mac:" + mac + ", remoteState:" + remoteState);
		// Compares the online value before and after the change under the lock. For example, with
		// near 1 and remote 0, setting remote to 1 leaves both old and new online, so no notice is
		// sent.
		synchronized (this) {
			boolean oldState = (nearState == 1 || this.remoteState == 1);
			this.remoteState = remoteState;
			boolean newState = (nearState == 1 || this.remoteState == 1);
			if (!oldState && newState){
				DeviceStateManager.getInstance().notifyOnline(this);
			}else if (oldState && !newState){
				DeviceStateManager.getInstance().notifyOffline(this);
			}
		}
	}

	public void setLastActiveTime(long lastActiveTime) {
		this.lastActiveTime = lastActiveTime;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setNearState(int nearState) {
		Logger.log("DeviceState", "setNearState mac:" + mac + ", nearState:" + nearState);
		synchronized (this) {
			boolean oldState = (this.nearState == 1 || this.remoteState == 1);
			this.nearState = nearState;
			// Only a near value of 1 refreshes the time. The check thread clears near once more
			// than 30 s pass without such a refresh.
			if (nearState == 1) {
				setLastActiveTime(System.currentTimeMillis());
			}
			boolean newState = (this.nearState == 1 || this.remoteState == 1);
			if (!oldState && newState){
				DeviceStateManager.getInstance().notifyOnline(this);
			}else if (oldState && !newState){
				DeviceStateManager.getInstance().notifyOffline(this);
			}
		}
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isOnline() {
        return (nearState == 1 || remoteState == 1);
    }

	public boolean isNear() {
		return nearState == 1;
	}

	public boolean isRemoteOnline(){
		return remoteState == 1;
	}

	public String getHost() {
		return host;
	}

	public long getLastActiveTime() {
		return lastActiveTime;
	}
}
