/*
 * Holds a paged points response with paging counters, a points total and one page of point
 * records, all nullable strings defaulting to null. Paging values arrive quoted, so parse them to
 * numbers before comparing pages.
 */
package com.bradavan.business.result

import com.bradavan.lib_common.network.BaseResult

class IntegralResult : BaseResult() {
    /**
     * data : {"page_size":"0","page_now":"0","page_total":"0","total_count":"0","total_points":"10","list":[{"id":"1","from":"12","ctime":"2017-07-28","points":"12","from_descr":"积分来源描述"}]}
     */
    var data: DataBean? = null

    class DataBean {
        /**
         * page_size : 0
         * page_now : 0
         * page_total : 0
         * total_count : 0
         * total_points : 10
         * list : [{"id":"1","from":"12","ctime":"2017-07-28","points":"12","from_descr":"积分来源描述"}]
         */
        var page_size: String? = null
        var page_now: String? = null
        var page_total: String? = null
        var total_count: String? = null
        var total_points: String? = null
        var list: List<ListBean>? = null

        class ListBean {
            var id: String? = null
            var from: String? = null
            var ctime: String? = null
            var points: String? = null
            var from_descr: String? = null

            /**
             * Explicit no-argument constructor; instances start empty and get their values through
             * property assignment.
             */
            constructor()
        }
    }
}
