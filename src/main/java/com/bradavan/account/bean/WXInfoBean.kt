/*
 * Carries a profile record that can be passed between Android components as a Parcelable.
 * writeToParcel writes the ten fields in a fixed order. The Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order, so both sequences must change
 * together.
 */
package com.bradavan.account.bean

import android.os.Parcel
import android.os.Parcelable

class WXInfoBean() : Parcelable {
    var openid = ""
    var nickname = ""
    var sex = 0
    var language: String? = null
    var city: String? = null
    var province: String? = null
    var country: String? = null
    var headimgurl = ""
    var privilege: List<*>? = null
    var unionid: String? = null

    constructor(parcel: Parcel) : this() {
        openid = parcel.readString()
        nickname = parcel.readString()
        sex = parcel.readInt()
        language = parcel.readString()
        city = parcel.readString()
        province = parcel.readString()
        country = parcel.readString()
        headimgurl = parcel.readString()
        // The list comes back as an ArrayList whatever List type was written, and a null list
        // written by writeList is read back as null.
        privilege = parcel.readArrayList(String::class.java.classLoader)
        unionid = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(openid)
        parcel.writeString(nickname)
        parcel.writeInt(sex)
        parcel.writeString(language)
        parcel.writeString(city)
        parcel.writeString(province)
        parcel.writeString(country)
        parcel.writeString(headimgurl)
        parcel.writeList(privilege)
        parcel.writeString(unionid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this object to be named CREATOR. newArray returns an array of the
     * requested size with every slot null.
     */
    companion object CREATOR : Parcelable.Creator<WXInfoBean> {
        override fun createFromParcel(parcel: Parcel): WXInfoBean {
            return WXInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<WXInfoBean?> {
            return arrayOfNulls(size)
        }
    }

}
