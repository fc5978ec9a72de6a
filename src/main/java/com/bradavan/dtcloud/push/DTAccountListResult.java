/*
 * Parses a push message into an account-list result, taking the status string from k7 and
 * splitting the comma-separated k8 value into account names.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device.protocol.ParamMap;

public class DTAccountListResult {
	private String result;
	private String[] accounts;

	public static DTAccountListResult instance(String message) {
		ParamMap params = ParamMap.parse(message);
		DTAccountListResult result = new DTAccountListResult();
		String acs = params.get("k8");
		// When k8 is absent, accounts stays null rather than becoming an empty array, so callers
		// of getAccounts must check for null.
		if (acs != null) {
			result.accounts = acs.split(",");
		}
		result.result = params.get("k7");
		return result;
	}

	public String[] getAccounts() {
		return accounts;
	}
	public String getResult() {
		return result;
	}
}
