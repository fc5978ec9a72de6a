/*
 * Mutable data holder with an integer id and three string fields.
 */
package com.bradavan.lib_common.bean

class BleDevice {
    var _id: Int = 0
    var deviceName:String = ""
    var deviceMac:String = ""
    var deviceState:String = ""
}
