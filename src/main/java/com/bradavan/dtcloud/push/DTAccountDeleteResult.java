/*
 * Turns a raw push message into a delete-account result, keeping the k7 value only when k0 equals
 * "5" and storing "-1" for any other message.
 */
package com.bradavan.dtcloud.push;

import com.bradavan.dtcloud.device.protocol.ParamMap;

public class DTAccountDeleteResult {
	private String result;
	
	public static DTAccountDeleteResult instance(String message) {
		ParamMap params = ParamMap.parse(message);
		DTAccountDeleteResult result = new DTAccountDeleteResult();
		String cmd = params.get("k0");
		result.result = (cmd != null && cmd.equals("5")) ? params.get("k7") :"-1";
		return result;
	}

	
	public String getResult() {
		return result;
	}
}
