/*
 * Holds a paged message response: paging counters plus a list of entries, each wrapping a nested
 * message with a title, content, type and task id. Every property is nullable and defaults to
 * null.
 */
package com.bradavan.business.result

import com.bradavan.lib_common.network.BaseResult

class MsgResult : BaseResult() {

    var data: DataBean? = null

    class DataBean {
        /**
         * page_size : 0
         * page_now : 2
         * page_total : 0
         * total_count : 20
         */
        var page_size: String? = null
        var page_now: String? = null
        var page_total: String? = null
        var total_count: String? = null
        var list: List<ListBean>? = null

        class ListBean {
            var id: String? = null
            var push_id: String? = null
            var ctime: String? = null
            /**
             * Null when an entry has no message body, so check it before reading the title or
             * content.
             */
            var message: MessageBean? = null

            class MessageBean {
                var id: String? = null
                var title: String? = null
                var content: String? = null
                var type: String? = null
                var task_id: String? = null
            }
        }
    }
}
