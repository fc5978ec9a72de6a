/*
 * Builds the form parameter maps for the message, device, points, achievement and page-info
 * requests. Each builder starts from the map that addCommonParams returns and adds the fields its
 * endpoint needs. It then puts sign last, computed by getSign over the map as filled so far. The
 * Http classes pass these maps to the Retrofit services as form fields.
 */
package com.bradavan.business.repository

import com.bradavan.lib_common.base.BaseParamsHelper

object ParamsHelper : BaseParamsHelper() {


    /**
     * 获取消息[List]
     */
    fun getMsgList(page: Int): MutableMap<String, String> {
        // Example: getMsgList(2) yields the common fields, then page_now = "2", then sign, so page
        // numbers go out as decimal strings.
        return addCommonParams()
                .apply {
                    put("page_now", page.toString())
                    // Sign must stay the final put, because getSign receives this map and a field
                    // added after it would not be in the map getSign was given.
                    put("sign", getSign(this))
                }
    }

    /**
     * [删除]单条消息
     * @id 通过id标示删除
     */
    fun delOneMsg(id: String): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("id", id)
                    put("sign", getSign(this))
                }
    }

    /**
     * [删除]全部消息
     */
    fun delAllMsg(): MutableMap<String, String> {
        // This request carries no fields of its own, only the common ones and their sign;
        // getDeviceData, getDeviceList and getAchievement build the same shape.
        return addCommonParams()
                .apply {
                    put("sign", getSign(this))
                }
    }

    /**
     * 获取设备数据
     */
    fun getDeviceData(): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("sign", getSign(this))
                }
    }

    /**
     * [绑定]设备
     * @mac 通过mac标示设备
     */
    fun bindDevice(mac:String, imei:String): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("mac", mac)
                    put("imei", imei)
                    put("sign", getSign(this))
                }
    }

    /**
     * [取消]绑定设备
     * @device_id 通过[取消]绑定设备
     */
    fun unbindDevice(device_id: String): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    // The same device_id key is used by unbindDevice, renameDevice and resetBrush,
                    // although resetBrush takes it as deviceId.
                    put("device_id", device_id)
                    put("sign", getSign(this))
                }
    }

    /**
     * [重命名]
     * @device_id 通过id标示
     * @device_name 重命名
     */
    fun renameDevice(device_id: String, device_name: String): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("device_id", device_id)
                    put("device_name", device_name)
                    put("sign", getSign(this))
                }
    }

    /**
     * 获取设备列表
     */
    fun getDeviceList(): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("sign", getSign(this))
                }
    }

    /**
     * 设备重置清零里程数
     * @deviceId 通过deviceId重置
     */
    fun resetBrush(deviceId: String): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("device_id", deviceId)
                    put("sign", getSign(this))
                }
    }


    /**
     * 积分[List]
     */
    fun getIntegral(page: Int): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("page_now", page.toString())
                    put("sign", getSign(this))
                }
    }

    fun getAchievement(): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    put("sign", getSign(this))
                }
    }

    /**
     * 获取对应html地址内容url
     */

    fun getHtmlInfo(type: String): MutableMap<String, String> {
        return addCommonParams()
                .apply {
                    // type is passed through unchecked, so which values are accepted is not
                    // decided here.
                    put("type", type)
                    put("sign", getSign(this))
                }
    }

}
