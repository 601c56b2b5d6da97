/*
 * Status fields are raw ints compared against the codes in the field comments, so any other value
 * matches neither case; reward_name and reward_num together describe one reward.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * The treasure box of a pass issue: its state, reward and the first unfinished level.
 */
public class TreasureBoxEntity implements Serializable {

    public int                box_status;           // 宝箱状态, 1有, 2无
    public int                before_status;        // 是否领取过奖励, 0未领取
    public String             reward_name;          // 奖励名称
    public int                reward_num;           // 奖励数量
    public String             unfinished_title;     // 未完成关卡的标题
    public int                unfinished_position;  // 未完成关卡的位置
}
