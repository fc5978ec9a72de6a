/*
 * Holds an online snapshot of one device, copied from a DeviceState, with its near and remote
 * flags kept apart and combined by isOnline. The setters change either flag, or both together,
 * after the copy is taken.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device.DeviceState;

public class DTDeviceState {
	private String mac;
	private boolean remoteOnline;
	private boolean nearOnline;

	public static DTDeviceState instance(DeviceState state) {
		DTDeviceState snapshot = new DTDeviceState();
		snapshot.mac = state.getMac();
		snapshot.nearOnline = state.isNear();
		snapshot.remoteOnline = state.isRemoteOnline();
		return snapshot;
	}

	public String getMac() {
		return mac;
	}

	public boolean isNearOnline() {
		return nearOnline;
	}

	/**
	 * True if either path is up; for example, remote false and near true gives true.
	 */
	public boolean isOnline() {
		return this.remoteOnline || this.nearOnline;
	}

	public boolean isRemoteOnline() {
		return remoteOnline;
	}

	/**
	 * Sets both flags to the same value, for example marking the device wholly offline.
	 */
	public void setAllOnline(boolean online) {
		this.remoteOnline = online;
		this.nearOnline = online;
	}

	public void setNearOnline(boolean nearOnline) {
		this.nearOnline = nearOnline;
	}

	public void setRemoteOnline(boolean remoteOnline) {
		this.remoteOnline = remoteOnline;
	}
}
