/*
 * Reads Wi-Fi and device network facts through the platform WifiManager, ConnectivityManager and
 * NetworkInterface, and builds a device MAC-style identifier. That identifier comes from
 * getMacAddress, which on API 23 and above tries the sysfs address files through getMac and then
 * falls back to getDefMac. getDefMac prefers the reported Wi-Fi MAC and otherwise uses the
 * ANDROID_ID-based value, always trimming or padding the result to 12 characters. The remaining
 * helpers are stateless lookups for the BSSID, SSID, IPv4 address and connection state, plus a
 * shortcut to the settings screen.
 */
package com.bradavan.beautyinstrument.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import com.bradavan.lib_common.base.BaseApplication
import com.bradavan.lib_common.util.StringUtils

import java.io.FileReader
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.io.Reader
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Locale

import org.apache.http.conn.util.InetAddressUtils

object WifiUtils {


    /**
     * Returns the BSSID only while the Wi-Fi NetworkInfo reports connected; otherwise it returns
     * null, even when connectionInfo exists.
     */
    @SuppressLint("MissingPermission")
    fun getWifiConnectedBssid(context: Context): String? {
        var bssid: String? = null
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectionInfo = wifiManager.connectionInfo
        if (connectionInfo != null && isWifiNetworkConnected(context)) {
            bssid = connectionInfo.bssid
        }
        return bssid
    }

    //判断当前wifi的网络联通状态
    private fun isWifiNetworkConnected(context: Context): Boolean {
        // A missing Wi-Fi NetworkInfo counts as not connected.
        var connected = false
        val wifiNetworkInfo = getWifiNetworkInfo(context)
        if (wifiNetworkInfo != null) {
            connected = wifiNetworkInfo.isConnected
        }
        return connected
    }

    //获取当前已经连接的wifi的网络信息
    private fun getWifiNetworkInfo(context: Context): NetworkInfo? {
        // Uses the type-based NetworkInfo lookup for TYPE_WIFI, so the answer is about the Wi-Fi
        // transport rather than the active network.
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return networkInfo
    }

    /**
     * 获取wifi mac
     *
     * @return mac
     */

    val macAddress: String?
        get() = getMacAddress( BaseApplication.instance);


    /**
     * Reads the first line of wlan0's sysfs address through a shell `cat`. Any failure is
     * swallowed, so the result is an empty string rather than an exception.
     */
    fun getMac(): String? {
        var strMac = ""
        try {
            val cmd =
                "cat /sys/class/net/wlan0/address "
            val pp = Runtime.getRuntime().exec(cmd)
            val ir =
                InputStreamReader(pp.inputStream)
            val input =
                LineNumberReader(ir)

            val str = input.readLine()
            if (str != null) {
                strMac = str.trim { it <= ' ' }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        // The eth0 fallback is uppercased and cut to 17 characters, the length of a
        // colon-separated MAC such as "AA:BB:CC:DD:EE:FF". A shorter file makes substring throw,
        // which is caught, and strMac then stays empty.
        if (strMac == "") {
            try {
                strMac = loadFileAsString("/sys/class/net/eth0/address")
                    .uppercase(Locale.getDefault()).substring(0, 17)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return strMac
    }

    /**
     * The reader is closed only after a successful read; an exception from loadReaderAsString
     * propagates before close runs.
     */
    @Throws(Exception::class)
    fun loadFileAsString(fileName: String): String {
        val reader = FileReader(fileName)
        val text = loadReaderAsString(reader)
        reader.close()
        return text
    }

    @Throws(Exception::class)
    fun loadReaderAsString(reader: Reader): String {
        val builder = StringBuilder()
        val buffer = CharArray(4096)
        // Reader.read returns -1 at end of stream, so a read of 0 characters keeps looping and a
        // negative count ends the loop.
        var readLength = reader.read(buffer)
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength)
            readLength = reader.read(buffer)
        }
        return builder.toString()
    }

    /**
     * An empty result from getMac, which covers both missing files and read errors, sends control
     * to getDefMac, so callers normally get a non-empty value.
     */
    fun getMacAddress(context: Context): String? {
        // 如果是6.0以下，直接通过wifimanager获取
        return if (Build.VERSION.SDK_INT >= 23) {
            val m = getMac()
            if (TextUtils.isEmpty(m)) {
                getDefMac(context)
            } else m
        } else {
            getDefMac(context)
        }
    }

    @SuppressLint("MissingPermission")
    fun getDefMac(context: Context): String {
        // This starts as the fallback, "def-" followed by ANDROID_ID. A null lookup becomes the
        // text "def-null" through string interpolation.
        var defMac = "def-" + Settings.System.getString(
            context.contentResolver
            , Settings.Secure.ANDROID_ID
        )
        try {
            val wifiManager = context.getSystemService(
                Context.WIFI_SERVICE
            ) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo != null) {
                val addr = wifiInfo.macAddress
                // From Android 6.0 every device reports the placeholder 02:00:00:00:00:00, which
                // identifies none, so the ID-based fallback stays.
                if (!StringUtils.isEmpty(addr) && addr != "02:00:00:00:00:00")
                    // Colons are removed, so "aa:bb:cc:dd:ee:ff" becomes the 12-character
                    // "aabbccddeeff".
                    defMac = addr.replace(":".toRegex(), "")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The result is always exactly 12 characters. For example, "def-" plus a 16-character ID
        // is 20 characters long and keeps "def-" plus 8 characters, while "def-null" is padded to
        // "def-null0000".
        return if (defMac.length > 12) {
            defMac.substring(0, 12)
        } else ("${defMac}000000000000").substring(0, 12)
    }


    /**
     * 检测是否已联网
     *
     * @return true 已连接 false 未连接
     */
    fun isOnline(context: Context): Boolean {
        try {
            val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // All three checks read activeNetworkInfo separately. Any exception, including a
            // failed service cast, is reported as offline.
            return (cm.activeNetworkInfo != null && cm.activeNetworkInfo.isAvailable && cm.activeNetworkInfo.isConnected)
        } catch (ex: Throwable) {
            return false
        }
    }

    fun getWifiMac(context: Context): String {
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectionInfo = wifiManager.connectionInfo
        val mac = connectionInfo.macAddress
        Log.i(TAG, "get wifi mac is  $mac")
        return mac
    }

    /**
     * 获取wifi ip地址(已经连接的wifi)
     */
    fun getCurrentIpAddressConnected(context: Context): String {
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val ipAddress = wifiInfo.ipAddress
        return String.format(
            "%d.%d.%d.%d",
            ipAddress and 0xff,
            ipAddress shr 8 and 0xff,
            ipAddress shr 16 and 0xff,
            ipAddress shr 24 and 0xff
        )
    }

    /**
     * Each byte becomes two lowercase hex digits: -1 masks to 255 and becomes "ff", while 5 is
     * zero-padded to "05".
     */
    private fun byte2hex(b: ByteArray): String { // 二进制转字符串
        val sb = StringBuffer(b.size)
        var temp = ""
        for (i in b.indices) {
            temp = Integer.toHexString(0xFF and b[i].toInt())
            if (temp.length == 1) {
                sb.append("0")
                sb.append(temp)
            } else {
                sb.append(temp)
            }
        }
        return sb.toString()
    }

    /**
     * Walks every interface and its addresses. It returns an empty string at the first address
     * that passes the check, or null when nothing matches or interface enumeration throws
     * SocketException.
     */
    private fun getLocalIpAddress(): String? {
        try {
            val en = NetworkInterface
                .getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress && InetAddressUtils
                            .isIPv4Address(
                                "ipv4 = address.hostAddress"
                            )
                    ) {
                        return ""
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e("getLocalIpAddress", ex.toString())
        }
        return null
    }

    @Suppress("DEPRECATION")
    @SuppressLint("MissingPermission")
    fun getWifiSSID(context: Context): String? {
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wi = wifiManager.connectionInfo
        val SSID = wi.ssid
        // The SSID goes through removeSSIDQuotes, so on API 17 and above a quoted name comes back
        // bare.
        return SSID.let { removeSSIDQuotes(it) }
    }

    /**
     * 去掉SSID中的双引号
     *
     * @param connectedSSID
     * @return
     */
    fun removeSSIDQuotes(connectedSSID: String): String {
        var connectedSSID = connectedSSID
        // Below API 17 the SSID is returned unchanged.
        if (Build.VERSION.SDK_INT < 17) {
            return connectedSSID
        }

        // Only one pair of surrounding quotes is removed, so "\"Home\"" becomes Home, while an
        // unquoted name is returned as is.
        if (connectedSSID.startsWith("\"") && connectedSSID.endsWith("\"")) {
            connectedSSID = connectedSSID.substring(1, connectedSSID.length - 1)
        }
        return connectedSSID
    }

    /**
     * 判断Wifi是否已连接
     */
    fun isWifiConnected(context: Context): Boolean {
        // Wi-Fi counts as connected only when NetworkInfo says connected and the SSID is non-blank
        // after trimming control characters and spaces.
        var isWifiConnected = false
        val wifiNetworkInfo = getWifiNetworkInfo(context)
        val connected = wifiNetworkInfo!!.isConnected
        val wifiSSID = getWifiSSID(context)
        if (connected && wifiSSID != null) {
            isWifiConnected = wifiSSID.trim { it <= ' ' }.length > 0
        }
        return isWifiConnected
    }

    /**
     * 跳转到设置中打开wifi的界面
     */
    fun openWifiSettingActivity(context: Context) {
        // Above API 10 this opens the general settings screen. Older versions open the wireless
        // settings screen.
        if (Build.VERSION.SDK_INT > 10) {
            context
                .startActivity(Intent(Settings.ACTION_SETTINGS))
        } else {
            context
                .startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    /**
     * Log tag used by getWifiMac.
     */
    private var TAG = "WifiUtils"

}
