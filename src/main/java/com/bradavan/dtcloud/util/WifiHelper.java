/*
 * Wraps the platform WifiManager to turn Wi-Fi on and to build a WifiConfiguration for an SSID
 * with one of three security types. While building, it removes any saved network with the same
 * SSID. addAndEnableNetwork then adds the result and enables it.
 */
package com.bradavan.dtcloud.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * 
 * Wifi辅助类
 *
 *
 */
public class WifiHelper {

	private WifiManager wifiManager;
	private WifiInfo wifiInfo; // 获取当前wifi接入的状态

	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// A snapshot taken once at construction, which does not follow later connection changes.
		wifiInfo = wifiManager.getConnectionInfo();
	}

	/**
	 * Returns the saved network whose SSID equals ESSID wrapped in double quotes, or null when
	 * none matches or the list is not available (null while Wi-Fi is off on older platforms).
	 * Saved SSIDs are compared in that quoted form.
	 */
	private WifiConfiguration findConfiguredNetwork(String ESSID) {
		final List<WifiConfiguration> wifiConfigurations;
		wifiConfigurations = wifiManager.getConfiguredNetworks();
		if (wifiConfigurations == null) return null;
		for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
			if (wifiConfiguration.SSID.equals("\"" + ESSID + "\"")) {
				return wifiConfiguration;
			}
		}
		return null;
	}

	/**
	 * 
	 * 创建wifi配置
	 *
	 * @param ssid
	 * @param passWord
	 * @param type
	 * @return
	 */
	public WifiConfiguration createConfiguration(String ssid, String passWord,
			int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// Android stores SSIDs in double quotes, so Home becomes "Home".
		config.SSID = "\"" + ssid + "\"";

		// Removes a saved network of the same SSID right away, before the new config is added, so
		// the old entry is already gone when this method returns.
		WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		// Type 1 is an open network, with no key management and an empty WEP key.
		if (type == 1) {
			config.wepKeys[0] = "";
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		// Type 2 is WEP, with the password quoted in key slot 0 and shared-key auth. It is marked
		// hidden so the network is probed by name.
		if (type == 2) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + passWord + "\"";
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		// Type 3 is WPA-PSK, with the passphrase quoted and TKIP or CCMP ciphers, and it is also
		// marked hidden. Any other type returns a config with only the SSID set and every bitset
		// empty.
		if (type == 3) {
			config.preSharedKey = "\"" + passWord + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}
		return config;
	}

	/**
	 * 
	 * Wifi 模块未打开时将其打开
	 *
	 */
	public void enableWifi() {
		boolean enable = wifiManager.isWifiEnabled();
		if (!enable)
			wifiManager.setWifiEnabled(true);
	}

	public void addAndEnableNetwork(WifiConfiguration config) {
		// addNetwork returns -1 when the platform rejects the config. Setting disableOthers to
		// true disables every other saved network so the device joins this one. Both results are
		// only printed.
		int networkId = wifiManager.addNetwork(config);
		boolean disableOthers = true;
		boolean enable = wifiManager.enableNetwork(networkId, disableOthers);
		System.out.println("a--" + networkId);
		System.out.println("b--" + enable);
	}

}
