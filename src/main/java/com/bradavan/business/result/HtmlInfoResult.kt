/*
 * Holds a response whose data object carries one nullable content string, which is null when
 * absent.
 */
package com.bradavan.business.result

import com.bradavan.lib_common.network.BaseResult

class HtmlInfoResult : BaseResult() {
    /**
     * data : {}
     */
    var data: DataBean? = null

    class DataBean {// Object类型
        var content: String? = null
    }
}
