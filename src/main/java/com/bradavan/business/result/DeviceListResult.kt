/*
 * Holds a device list response whose data is a list of devices, each with nullable id, name and
 * MAC strings.
 */
package com.bradavan.business.result

import com.bradavan.lib_common.network.BaseResult

class DeviceListResult : BaseResult() {

    /**
     * data : [{"id":"1","mac":"16:89:56:56","image":"","device_name":""}]
     */
    var data: List<DataBean>? = null

    class DataBean {
        var id: String? = null
        var device_name: String? = null
        var mac: String? = null
    }
}
