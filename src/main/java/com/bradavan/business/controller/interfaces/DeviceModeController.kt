package com.bradavan.business.controller.interfaces

/**
 * 设备模式的相关操作控制类
 */
interface DeviceModeController {

    /**
     * 设置智能洁肤模式
     */
    fun setClean()

    /**
     * 设置智能美白模式
     */
    fun setWhiten()

    /**
     * 设置智能敏感模式
     */
    fun setSensitive()

    /**
     * 设置DIY模式
     */
    fun setDiy()

    /**
     * 设置四季护理模式
     */
    fun setSmartSeason()
}
