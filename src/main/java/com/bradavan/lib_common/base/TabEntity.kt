/*
 * Adapts a title and two icon values to FlycoTabLayout's CustomTabEntity interface, with fields
 * left mutable.
 */
package com.bradavan.lib_common.base

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var title:String, var selectedIcon:Int, var unSelectedIcon:Int) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
