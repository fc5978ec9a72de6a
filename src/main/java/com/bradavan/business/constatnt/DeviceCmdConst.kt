/*
 * Holds device commands as hexadecimal text strings in two groups, mode selection and music, IMEI
 * and DIY queries, for sending to the Bluetooth device.
 */
package com.bradavan.business.constatnt

object DeviceCmdConst {
    const val MODE_X1 = "EEEE110206" //  X1镜像模式
    const val MODE_X2 = "EEEE110207" //    X2镜像模式
    const val MODE_SMART_SEASON = "EEEE050201"
    const val MODE_BEAUTY = "EEEE050202"
    const val MODE_CLEAN = "EEEE050203"
    const val MODE_SENSITIVE = "EEEE050204"
    const val MODE_DIY = "EEEE050205"


    const val GET_IMEI = "EEEE050301"
    const val LAST_MUSIC = "EEEE050401"
    const val NEXT_MUSIC = "EEEE050400"
    /**
     * This value and SETTING_DIY_PARAMS_PREFIX are shorter than the complete command strings
     * above.
     */
    const val SEL_SONG =  "EEEE0509"
    const val PLAY_MUSIC = "EEEE050501"
    const val PAUSE_MUSIC = "EEEE050500"
    const val GET_DIY_MODE_PARAM = "EEEE050701"
    const val SETTING_DIY_PARAMS_PREFIX = "EEEE1408"
}
