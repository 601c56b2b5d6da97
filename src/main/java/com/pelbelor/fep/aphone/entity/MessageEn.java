/*
 * add_time is numeric while add_time_str is ready-made display text; jump_op stays raw JSON text
 * until it is parsed into a JumpOpEntity.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * One message of the message centre or of a push.
 */
public class MessageEn implements Serializable {

    public String             content;              // 消息内容
    public long               add_time;             // 添加时间, the next page starts from it
    public String             add_time_str;         // 添加时间文本
    public String             jump_op;              // 跳转操作 (JumpOpEntity JSON)
}
