/*
 * Carries the device description attached to each reported event: ad and vendor identifiers,
 * hardware and OS details, network and carrier, language, screen size and partner id. Fields are
 * public, so callers can fill them one by one after the no-argument constructor or all at once
 * through the full constructor.
 */
package com.elvano.yad.model;

/**
 * @class     Device
 * @brief     设备信息
 */
public class Device {

    /** ios设备id; */
    public String idfa;

    /** ios开发商id */
    public String idfv;

    /** imei */
    public String imei;

    /** android_id */
    public String android_id;

    /** 设备名称 */
    public String device_name;

    /** 设备操作系统 */
    public String device_type;

    /** 设备制造商 */
    public String device_factory;

    /** 设备型号 */
    public String device_model;

    /** 操作系统版本 */
    public String os_version;

    /** 设备联网类型 */
    public String network;

    /** 设备运营商 */
    public String operator;

    /** 设备运营商网络编号 */
    public String operator_code;

    /** 语言 */
    public String language;

    /** 设备屏幕横像素 */
    public Integer width;

    /** 设备屏幕纵像素 */
    public Integer height;

    /** 设备合作方id */
    public Integer cps_id;

    /**
     * Each field is assigned only when its argument is non-null. Every field starts as null, so a
     * null argument leaves its field null. Width, height and cps_id are boxed, so an unknown value
     * stays null instead of becoming 0.
     */
    public Device(String idfa, String idfv, String imei, String android_id,
                  String device_name, String device_type, String device_factory, String device_model, String os_version,
                  String network, String operator, String operator_code, String language, Integer width, Integer height,
                  Integer cps_id)
    {
        if (idfa != null) this.idfa = idfa;
        if (idfv != null) this.idfv = idfv;
        if (imei != null) this.imei = imei;
        if (android_id != null) this.android_id = android_id;
        if (device_name != null) this.device_name = device_name;
        if (device_type != null) this.device_type = device_type;
        if (device_factory != null) this.device_factory = device_factory;
        if (device_model != null) this.device_model = device_model;
        if (os_version != null) this.os_version = os_version;
        if (network != null) this.network = network;
        if (operator != null) this.operator = operator;
        if (operator_code != null) this.operator_code = operator_code;
        if (language != null) this.language = language;
        if (width != null) this.width = width;
        if (height != null) this.height = height;
        if (cps_id != null) this.cps_id = cps_id;
    }

    /**
     * Leaves every field null so callers can assign only the fields they know.
     */
    public Device() {
    }

}
