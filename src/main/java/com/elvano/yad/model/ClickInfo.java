/*
 * Plain holder for one engine click: its event type and screen coordinates.
 */
package com.elvano.yad.model;

/**
 * @class     ClickInfo
 * @brief     引擎点击信息
 */
public class ClickInfo {
    public String click_event = ""; ///< 引擎点击事件类型
    public Double click_pos_x; ///< 屏幕横向点击位置
    public Double click_pos_y; ///< 屏幕纵向点击位置

}
