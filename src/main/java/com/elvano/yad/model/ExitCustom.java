package com.elvano.yad.model;

public class ExitCustom {
    public Long last_login; ///< 上次登录时间戳
}
