/*
 * Declares menu requests for paged points, achievements, and HTML content chosen by a type string.
 */
package com.bradavan.business.repository.viewmodel.interfaces

/*
 * MenuViewModel 中定义的接口
 */

interface IMenuViewModel {
    fun requestGetIntegral(page: Int)

    fun requestGetAchievement()

    fun requestGetHtmlInfo(type:String)
}
