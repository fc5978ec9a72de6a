package com.bradavan.business.bean

//推送的消息类别
class MsgType {
    //推送消息类别
    var type: String = ""
}
