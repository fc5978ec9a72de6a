/*
 * Holds the route path constants, each a slash-separated string ending in /act, so every caller
 * shares one spelling of each route.
 */
package com.bradavan.lib_common

/**
 * 路由path常量
 */
object ARouterPath {

    const val ACT_LOGIN = "/login/act"

    const val ACT_MAIN = "/main/act"

    const val ACT_PERSONAL_CENTER = "/personal_center/act"

    const val ACT_SEARCH_DEVICE = "/search_device/act"

    const val ACT_MSG = "/msg/act"

    const val ACT_DIY_MODE = "/diymode/act"

    const val ACT_NEW_DIY_MODE = "/newdiymode/act"

    const val ACT_WEB = "/web/act"

    const val ACT_SET_MUSIC = "/setmusic/act"

    const val ACT_PAY = "/pay/act"

    const val ACT_SET_MODE = "/setmode/act"

}
