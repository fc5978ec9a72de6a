package com.bradavan.business.constatnt

/**
 * Each string must match on both the writing and the reading side. Renaming a value breaks any
 * data passed or stored under the old key. These are plain vals, not const, so they cannot be used
 * as annotation arguments.
 */
object KeyConst {
    //值传递 intent中的key
    val KEY_VIEWMODEL = "viewmodel"  //viewmodel liveData的key
    val KEY_NEW_MESSAGE = "new_message"  //RXbus中新消息的key
    val KEY_DEVICE_ID = "device_id" //设备id
    val KEY_DEVICE_MAC = "device_mac" //设备mac
    val KEY_MEDAL_IMAGE_PATH = "medal_image_path" //勋章路径
    val KEY_MEDAL_TITLE = "medal_title" //勋章标题
    val KEY_MEDAL_DESC = "medal_desc" //勋章描述
    val KEY_TASK_ID = "task_id" //任务id
    val KEY_DEVICE_NAME = "device_name"//设备名称
    val KEY_DEVICE_DURATION = "device_duration"//日常保养时长
    val KEY_DEVICE_BATTERY = "device_battery"//电池
    val KEY_DEVICE_MODE = "device_mode"//模式
    val KEY_DEVICE_STATE = "device_state"//状态
    val KEY_DEVICE_COMPLETE_PERCENT = "device_complete_percent"//完成百分比
    val KEY_DEVICE_ELECTRICITY_PERCENT = "device_eletricity_percent"//电量百分比(客户端内部算出)
    val KEY_DEVICE_BRUSH_HEAD_DAY = "device_brush_head_day"//牙刷头的使用时长
    val KEY_DEVICE_MUSIC_STATE ="device_music_state" //音乐播放设备返回的状态值,点歌，暂停，下一首，上一首传值用
    val KEY_DEVICE_MUSIC_MODE ="device_music_mode" //音乐模式(X2)
    val KEY_DEVICE_MUSIC_DIYMODE ="device_music_diymode" //音乐对应diy模式(X2)
    /**
     * The six frequency keys differ only by their trailing number, so sender and reader must use
     * the same index for the same slot.
     */
    val KEY_DEVICE_FREQUENCY1 = "device_frequency1"//低频区间
    val KEY_DEVICE_FREQUENCY2 = "device_frequency2"//低频区间
    val KEY_DEVICE_FREQUENCY3 = "device_frequency3"//低频区间
    val KEY_DEVICE_FREQUENCY4 = "device_frequency4"//低频区间
    val KEY_DEVICE_FREQUENCY5 = "device_frequency5"//低频区间
    val KEY_DEVICE_FREQUENCY6 = "device_frequency6"//低频区间
    val KEY_DEVICE_DIY_MODE_CMD = "device_diy_mode_cmd"//DIY模式时发送的指令 (客户端内部处理)
    val KEY_DEVICE_NEW_MISSION = "device_new_mission"//新增的24手参数,其中包含临时修改的部分
    val KEY_DEVICE_ACHIEVEMENT = "device_achievement"//设备新增的Mission解析后的成就
    val KEY_URL = "url"  //跳转统一传值的url
    val KEY_ORDER_ID = "order_id" //尾款订单id
    val KEY_IS_ORDER_ENTRY = "is_order_entry" //是否为尾款入口
    val KEY_BLE_STATE = "ble_state" //蓝牙状态
    val KEY_DISCOVER_UUID = "discover_uuid" //发现蓝牙uuid
    val KEY_BLE_DATA_TYPE = "ble_data_type" //蓝牙数据类型
    val KEY_IMEI = "imei" //imei
    val KEY_MUSIC = "music" //歌曲
    /**
     * Carries the message type inside an RxBus event, so receivers can tell events apart before
     * reading the other keys.
     */
    val KEY_RXBUS_TYPE = "rxbus_type"//Rxbus发送里面的类型
    val KEY_GO_MISSION = "go_mission"//点击新任务 和 点击数字卡片 跳转去使用
    val KEY_PUSH_ID = "push_id" //推送Id
    val KEY_SET_MODE_SUCCESS = "set_mode_success" //被切换的模式发送成功的标记
    val KEY_UPDATE_MUSIC_BTN_UI = "update_music_btn_ui" //音乐的下一首或上一首还是都设置暂停状态
    val KEY_IS_OPEN_MUSIC = "is_open_music"//是否开启了音乐播放
    val KEY_MODE_NAME = "mode_name"//modeView的名字
}
