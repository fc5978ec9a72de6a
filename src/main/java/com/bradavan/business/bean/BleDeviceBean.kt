/*
 * Plain mutable holder for a Bluetooth device's name, MAC address and status, each defaulting to
 * empty.
 */
package com.bradavan.business.bean

class BleDeviceBean {
    var deviceName: String = ""
    var deviceMac: String = ""
    var deviceStatus: String = ""
}
