/*
 * Details of a third-party ad view: ad id, show time, view duration and completion flag.
 */
package com.elvano.yad.model;

public class ThirdpartyAd {
    public String thirdparty_ad_id =""; ///< (第三方) 广告id
    public Integer ad_show_time; ///< (第三方) 弹出广告时间
    public Integer ad_view_time; ///< (第三方) 广告播放时长
    public Integer is_finished; ///< (第三方) 是否播放完成
}
