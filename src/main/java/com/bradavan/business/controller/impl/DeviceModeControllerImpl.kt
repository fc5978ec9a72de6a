/*
 * Implements the DeviceModeController interface, with one override for each mode it declares:
 * clean, whiten, sensitive, DIY and four-season care.
 */
package com.bradavan.business.controller.impl

import com.bradavan.business.controller.interfaces.DeviceModeController

/**
 * 进行设备模式相关操作的实现类
 */
class DeviceModeControllerImpl : DeviceModeController {

    override fun setClean() {
        TODO("not implemented")
    }

    override fun setWhiten() {
        TODO("not implemented")
    }

    override fun setSensitive() {
        TODO("not implemented")
    }

    override fun setDiy() {
        TODO("not implemented")
    }

    override fun setSmartSeason() {

    }
}
