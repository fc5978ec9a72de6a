/*
 * Holds the Bluetooth service UUID and characteristic UUID as plain strings.
 */
package com.bradavan.business.constatnt

object UUIDStrConst {
    //UUID
    val SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb"//服务
    val CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb" //特征属性
}
