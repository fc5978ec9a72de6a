/*
 * Holds what is known about one device: product type, IP, MAC, token, version and flag. Only
 * setProductType changes its input; every other setter stores the value as given.
 */
package com.bradavan.dtcloud.device.protocol;

import com.bradavan.dtcloud.util.StringUtils;

public class DeviceInfo{

	private String productType;
	private String ip;
	private String mac;
	private String token;
	private int version = 0;
	private int flag = 0;

	public String getProductType(){
		return productType;
	}

	/**
	 * "plug1" is stored as "1"; null, blank and every other value are stored unchanged.
	 */
	public void setProductType(String productType){
		if(StringUtils.isBlank(productType)||!productType.equals("plug1")){
			this.productType = productType;
		}else{
			this.productType = "1";
		}
		
	}

	public void setVersion(int version){
		this.version = version;
	}


	public String getIp(){
		return ip;
	}

	public void setIp(String ip){
		this.ip = ip;
	}

	public void setFlag(int flag){
		this.flag = flag;
	}


	public String getMac(){
		return mac;
	}

	public void setMac(String mac){
		this.mac = mac;
	}


	public int getFlag(){
		return flag;
	}

	public void setToken(String token){
		this.token = token;
	}




}
