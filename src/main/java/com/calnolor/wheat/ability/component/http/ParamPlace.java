package com.calnolor.wheat.ability.component.http;

// 参数位置枚举
public enum ParamPlace {
    /**
     * Each constant forces where a request parameter is placed, overriding any default placement.
     */
    HEADER,         // 强制使用 Header 头形式
    URL,            // 强制使用 URL 地址形式
    BODY,           // 强制使用 消息体 形式
    BODY_JSON       // 强制使用 消息体Json 形式
}
