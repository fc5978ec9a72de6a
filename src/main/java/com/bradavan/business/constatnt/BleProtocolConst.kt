package com.bradavan.business.constatnt

/**
 * title: 蓝牙的协议常量类
 */
object BleProtocolConst {
    //设备名称
    const val DEVICE_NAME = "BLE003U"
    //获取设备数据指令 发
    const val DEVICE_DATA = 0x01
    //获取设备imei 发
    const val DEVICE_IMEI = 0x02
    //发送模式指令
    const val DEVICE_MODE = 0X03
    //发送音乐指令
    const val DEVICE_MUSIC = 0X06
}
