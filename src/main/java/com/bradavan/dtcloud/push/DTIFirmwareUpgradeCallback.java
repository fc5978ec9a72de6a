package com.bradavan.dtcloud.push;

/**
 * Receives every firmware check or upgrade result that a device reports.
 */
public interface DTIFirmwareUpgradeCallback {
    void onFirmwareData(DTFirmwareUpgradeResult result);
}
