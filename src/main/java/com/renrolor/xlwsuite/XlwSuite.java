/*
 * Entry point an app uses to run device search, network configuration and firmware upgrade. Each
 * job is handed to a singleton worker class. Settings go into static fields of XlwSmart and
 * XlwUpgrade before their run() is called, and progress is read back from those static fields by
 * polling. MsgHandle turns Messages with what 10000 or 10001 into callbacks on the registered
 * XlwSuiteListener.
 */
package com.renrolor.xlwsuite;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public class XlwSuite {
    private static final String LIB_VER="3.5.1";
    public XlwSuite() {
        Init();
    }
    static private XlwSuite m_inst=null;
    /**
     * Creates one shared instance on first use. The constructor is public, so other instances can
     * still be made, and each one logs its own init line.
     */
    public static XlwSuite getInstance() {
        if(m_inst==null) {
            m_inst=new XlwSuite();
        }
        return m_inst;
    }

    private XlwSuiteListener m_listener=null;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds XlwSuite,
     * so callbacks run on that thread. Construction must therefore happen on a thread that has a
     * Looper, such as the main thread.
     */
    public Handler MsgHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String ip,mac,ver,cap,ext;
            // Both codes carry the same five Bundle strings, and a missing key arrives as null.
            // With no listener set, the message is dropped.
            if(msg.what==10000) {		// smart ret
                ip  = msg.getData().getString("ip");
                mac = msg.getData().getString("mac");
                ver = msg.getData().getString("ver");
                cap = msg.getData().getString("cap");
                ext = msg.getData().getString("ext");
                if(m_listener!=null) {
                    m_listener.onSmartFound(mac,ip,ver,cap,ext);
                }
            }
            if(msg.what==10001) {		// search ret
                ip  = msg.getData().getString("ip");
                mac = msg.getData().getString("mac");
                ver = msg.getData().getString("ver");
                cap = msg.getData().getString("cap");
                ext = msg.getData().getString("ext");
                if(m_listener!=null) {
                    m_listener.onSearchFound(mac,ip,ver,cap,ext);
                }
            }
        }
    };
    /**
     * Replaces any earlier listener; null stops callbacks.
     */
    public void SetXlwSuiteListener(XlwSuiteListener listener){
        m_listener = listener;
    }

    public interface XlwSuiteListener {

        void onSmartFound(String mac,String ip,String ver,String cap,String ext);		// 找到一个smart设备
        void onSearchFound(String mac,String ip,String ver,String cap,String ext);		// 搜索到一个设备
    }

    /**
     * 停止智能配置并开始在线监听设备响应
     */
    public int SmartConfigOnlineListen(int timeOut) {
        // Sending stops before the listener starts, and the listen port is returned whether or not
        // the listener started.
        XlwSmart.getInstance().cancel();
        SystemClock.sleep(10);
        XlwSmartResponse.getInstance().run();
        return XlwSmartResponse.PORT;
    }

    /**
     * 初始化函数
     */
    public void Init() {

        Log.v("xlw",String.format("XlwSuite library %s init...",LIB_VER));
    }
    public String GetLibraryVersion() {

        return LIB_VER;
    }

    /**
     * 设备搜索
     */
    public void  DeviceSearch() {
        XlwDeviceSearch.getInstance().cancel();
        XlwDeviceSearch.getInstance().run();
    }
    /**
     * 设置设备搜索属性
     * @param tryMaxCount		最大尝试次数
     * @param timeInterval		调用间隔,毫秒数
     */
    public void  DeviceSearchSetProperty(int timeInterval,int tryMaxCount) {
        // The interval comes first and the count second, and both are written straight into the
        // search worker's fields.
        XlwDeviceSearch.getInstance().m_iSearchInterval	= timeInterval;
        XlwDeviceSearch.getInstance().m_iSearchMaxCount	= tryMaxCount;
    }
    /**
     * 设备升级
     * @param deviceIp		设备的IP地址
     * @param url			下载的URL
     */
    public void  DeviceUpgrade(String deviceIp,String url) {
        // cancel() runs before the static target fields change. The task that is ending checks its
        // run id, so it stops rather than picking up the new ip and url. run() then resets
        // progress to 0 and schedules a new task.
        XlwUpgrade.getInstance().cancel();
        XlwUpgrade.m_ip=deviceIp;
        XlwUpgrade.m_url=url;
        XlwUpgrade.getInstance().run();
    }
    /**
     * 设备升级进度
     * @return >0  表示进度 0-100
     *  < 0 表示错误
     *
     */
    public int  DeviceUpgradeProgress() {
        // Reads XlwUpgrade's static progress. It is 0 before start, 1 while requesting, 2 once the
        // request is accepted, above 2 for the device's reported status and at least 100 when
        // done. Negative values are errors: -1 for a bad scheme or a failed task, -2 for no path,
        // -100 for ten seconds without a reply, or the device's own negative ret.
        return XlwUpgrade.m_iProgress;
    }

    // 停止智能配置
    public void SmartConfigStop() {
        XlwSmart.getInstance().cancel();			// 停止上次
    }

    /**
     * 开始设备的智能网络配置
     * @param ssid				无线AP SSID
     * @param pass				无线AP 密码
     * @param timeOutInMsec		超时时间
     */
    public void SmartConfigV3_Start(String ssid,String pass,int timeOutInMsec) {
        // The response listener is stopped and reopened before sending starts. If it cannot be
        // opened, nothing is sent and the XlwSmart fields keep their earlier values.
        XlwSmartResponse.getInstance().cancel();	// 停止智能配置接收
        XlwSmart.getInstance().cancel();			// 停止上次
        SystemClock.sleep(50);
        if(!XlwSmartResponse.getInstance().run()) {	// 打开监听端口
            return;
        }
        XlwSmart.ssid=ssid;
        XlwSmart.pass=pass;
        XlwSmart.timeOut=timeOutInMsec;
        // timeStart is the base that SmartConfigProgress measures elapsed time from.
        XlwSmart.timeStart=System.currentTimeMillis();
        XlwSmart.getInstance().run();				// 开始智能配置
    }
    public void SmartConfigV5_SetProperty( byte[] appdata,int datalen) {

    }
    public void SmartConfigV5_MixV3Enable(boolean enable) {

    }
    public void SmartConfigV5_Start(String ssid,String pass,int timeOutInMsec) {
        // Unlike V3, this neither cancels nor restarts the response listener.
        XlwSmart.getInstance().cancel();			// 停止上次
        SystemClock.sleep(50);
        XlwSmart.ssid=ssid;
        XlwSmart.pass=pass;
        XlwSmart.timeOut=timeOutInMsec;
        XlwSmart.timeStart=System.currentTimeMillis();
        XlwSmart.getInstance().run();				// 开始智能配置

    }
    public void SmartConfigV5_Append( byte[] data,int datalen) {

    }
    /*
     * 智能配置的进度
     * >=0  表示进度 0-100
     *  < 0 表示错误
     */
    public int SmartConfigProgress() {

        if(XlwSmart.status<0) {// 返回错误值
            return XlwSmart.status;
        }
        // With timeOut 60000 and 30000 ms elapsed, this gives 50; before any start it is 0.
        if(XlwSmart.timeOut<=0) {	// 尚未开始
            return 0;
        }
        // Multiplies by 100 before dividing, so the integer division keeps whole percentages.
        int ret=(int) ((XlwSmart.timeProgress-XlwSmart.timeStart)*100/XlwSmart.timeOut);
        if(ret>100) {
            ret=100;
        }
        return ret;
    }


}
