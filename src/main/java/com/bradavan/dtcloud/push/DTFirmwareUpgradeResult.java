/*
 * Builds firmware check and upgrade results from three sources: a DeviceInfo snapshot, a key/value
 * push message, or a binary reply tagged with a message type. Each factory fills in mac, a type
 * (TYPE_CHECK_VERSION or TYPE_UPGRADE) and one of the RESULT_ codes, which callers read through
 * the getters.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.device.protocol.ParamMap;
import com.bradavan.dtcloud.util.StringUtils;

public class DTFirmwareUpgradeResult {
	public final static int RESULT_DOWNLOADING = 4;
	public final static int RESULT_DOWNLOAD_FAILED = 6;
	public final static int RESULT_DOWNLOAD_OK = 5;
	public final static int RESULT_DOWNLOAD_START = 3;
	public final static int RESULT_ERROR_NO_NETWORK = -1;
	public final static int RESULT_ERROR_OTHER = 0;
	public final static int RESULT_HAS_NEW_VERSION = 1;
	/**
	 * 没有权限错误
	 */
	public final static int RESULT_NO_ACCESS = -2;
	public final static int RESULT_NO_NEW_VERSION = 2;
	public final static int TYPE_CHECK_VERSION = 1;
	public final static int TYPE_UPGRADE = 2;
	private String mac;
	private int type;
	private int result;

	/**
	 * Always reports an upgrade; a flag of 1 maps to RESULT_DOWNLOAD_OK (5), and any other flag
	 * maps to RESULT_DOWNLOAD_FAILED (6).
	 */
	public static DTFirmwareUpgradeResult instance(DeviceInfo snapshot) {
		DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
		result.type = TYPE_UPGRADE;
		result.mac = snapshot.getMac();
		result.result = snapshot.getFlag();
		result.result = result.result == 1 ? RESULT_DOWNLOAD_OK : RESULT_DOWNLOAD_FAILED;
		return result;
	}

	/**
	 * Checks run in this order: blank mac, then "2" in k7, then blank k11, then the bits of k11.
	 * Type is the request's (1 a check, 2 an upgrade).
	 */
	public static DTFirmwareUpgradeResult instance(String message, int requestType) {
		ParamMap params = ParamMap.parse(message);
		DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
		result.type = requestType;
		result.mac = params.get("k1");
		if (StringUtils.isBlank(result.mac)) {
			result.result = RESULT_ERROR_OTHER;
			return result;
		}
		String code = params.get("k7");
		if (code != null && code.equals("2")) {
			// 没有权限
			result.result = RESULT_NO_ACCESS;
			return result;
		}
		String state = params.get("k11");
		if (StringUtils.isBlank(state)) {
			result.result = RESULT_ERROR_OTHER;
			return result;
		}
		try {
			// k11 is a bit set tested from the low bit up, and the first clear bit decides the
			// result; for example, 7 (binary 111) reaches the last branch, while 5 (binary 101)
			// has bit 2 clear and gives RESULT_DOWNLOADING.
			int intState = Integer.parseInt(state);
			if((intState & 1) == 0) {
				// 无网络
				result.result = RESULT_ERROR_NO_NETWORK;
				return result;
			} else if((intState & 2) == 0) {
				// 固件升级中
				result.result = RESULT_DOWNLOADING;
				return result;
			} else if((intState & 4) == 0) {
				// 固件已为最新版本
				result.result = RESULT_NO_NEW_VERSION;
				return result;
			} else {
				// 表示有最新版本固件
				if (TYPE_CHECK_VERSION == requestType) {
					// 检测版本
					result.result = RESULT_HAS_NEW_VERSION;
				} else {
					result.result = RESULT_DOWNLOAD_START;
				}
				return result;
			}
		} catch (Throwable e) {
			result.result = RESULT_ERROR_OTHER;
		}
		return result;
	}

	/**
	 * The result code comes from data[0], so data must hold at least one byte. "7801" is handled
	 * as a version check and "7802" as an upgrade; any other type leaves type at 0 and keeps the
	 * raw byte as the result.
	 */
	public static DTFirmwareUpgradeResult instance(String mac, String msgType,
			byte[] data) {
		DTFirmwareUpgradeResult result = new DTFirmwareUpgradeResult();
		result.mac = mac;
		result.result = data[0];
		if (msgType.equals("7801")) { 
			result.type = TYPE_CHECK_VERSION;
			// In a check reply, any byte other than 1 is reported as RESULT_NO_NEW_VERSION.
			if (result.result == RESULT_HAS_NEW_VERSION) {
				result.result = RESULT_HAS_NEW_VERSION;
			} else {
				result.result = RESULT_NO_NEW_VERSION;
			}
		} else if(msgType.equals("7802")) {
			result.type = TYPE_UPGRADE;
			// Upgrade replies reuse the check codes: 1 becomes DOWNLOAD_START (3), 2 becomes
			// DOWNLOAD_OK (5) and 0 becomes DOWNLOAD_FAILED (6); any other byte passes through
			// unchanged.
			if (result.result == RESULT_HAS_NEW_VERSION) {
				result.result = RESULT_DOWNLOAD_START;
			} else if (result.result == RESULT_NO_NEW_VERSION) {
				result.result = RESULT_DOWNLOAD_OK;
			} else if (result.result == RESULT_ERROR_OTHER) {
				result.result = RESULT_DOWNLOAD_FAILED;
			}
		}
		return result;
	}

	public String getMac() {
		return mac;
	}

	public int getResult() {
		return result;
	}

	public int getType() {
		return type;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setType(int type) {
		this.type = type;
	}
}
