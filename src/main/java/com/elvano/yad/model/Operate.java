/*
 * Sensor and location snapshot: three gyroscope axes plus longitude and latitude. The values are
 * boxed from primitive arguments, so none is null.
 */
package com.elvano.yad.model;

public class Operate {
    public Float gyro_x; ///< 重力回旋仪x轴
    public Float gyro_y; ///< 重力回旋仪y轴
    public Float gyro_z; ///< 重力回旋仪z轴
    public Float geo_x; ///< 地理位置经度x轴
    public Float geo_y; ///< 地理位置纬度y轴

    public Operate(float gyro_x, float gyro_y, float gyro_z, float geo_x, float geo_y) {
        this.gyro_x = gyro_x;
        this.gyro_y = gyro_y;
        this.gyro_z = gyro_z;
        this.geo_x = geo_x;
        this.geo_y = geo_y;
    }
}
