/*
 * Holds one reported event: its type, id, timestamp and IP, plus optional sections for device,
 * player identity, payment, sensor data, engine clicks, third-party ad viewing and two free-form
 * objects. The section fields are private and are set only through setters, so they reach the
 * server only through Gson's reflection-based serialization.
 */
package com.elvano.yad.model;

public class EventData {
    public String et; ///< sdk事件类型
    public String eid; ///< 事件id
    public Long ts; ///< 事件时间戳
    public String ip; ///< ip
    private Device device; ///< 设备信息
    private Identity identity; ///< 身份信息
    private Pay pay; ///< 支付信息
    private Object pr; ///< 注册重大节点信息  \note 可选
    private Operate operate;  ///< 传感器及定位信息
    private ClickInfo click_info; ///< 游戏上报引擎事件信息
    private Object ulink_info; ///< ulink信息  \note 可选
    private ThirdpartyAd thirdparty_ad; ///< 第三方广告视频观看信息  \note 可选

    public EventData(String et, String eid, Long ts, String ip) {
        // The timestamp is the only required argument, so a null ts fails at once. The other
        // arguments may be null.
        if (ts == null) {
            throw new IllegalArgumentException("ts: " + ts);
        }
        if (et != null) this.et = et;
        if (eid != null) this.eid = eid;
        this.ts = ts;
        if (ip != null) this.ip = ip;
    }

    public EventData() {
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public void setThirdpartyAd(ThirdpartyAd info) {
        this.thirdparty_ad = info;
    }

    public void setClickInfo(ClickInfo info) {
        this.click_info = info;
    }

    /**
     * Stores the value in the ulink_info section.
     */
    public void setUlinkInfo(Object info) {
        this.ulink_info = info;
    }

    public void setPr(Object pr) {
        this.pr = pr;
    }

    public void setOperate(Operate operate){this.operate = operate;}
}
