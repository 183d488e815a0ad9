/*
 * Builds the envelope for one upload: app-level identification fields, a signature derived from
 * timestamp and game id, and a list of EventData records. The populated constructor computes the
 * signature at once. After the no-argument constructor, callers must set ts and gameId and then
 * call calcSign themselves. Records are appended through addData, and EventFormedRequest turns the
 * whole object into JSON with Gson.
 */
package com.elvano.yad.model;

import com.elvano.yad.core.Config;
import com.elvano.yad.util.EncryptUtils;

import java.util.ArrayList;
import java.util.List;

public class Event {
    public Long ts; ///< 时间戳
    public Integer gameId; ///< 游戏id
    public String sign; ///< 请求签名: md5(ts+gameId+常量)
    public Integer opid; ///< 研运id
    public String game_version; ///< 游戏版本号
    public String key; ///< 研运分的key
    public Integer apptype; ///< 客户端类型
    public String bundle_id; ///< 包名
    public Integer platformId; ///< 平台id
    public String debug; ///< debug标记
    public String source = Config.SDK_VERSION; ///< sdk版本号

    /**
     * Created lazily, so an Event with no records keeps it null, and Gson's default settings then
     * leave data out of the JSON.
     */
    private List<EventData> data;

    public Event(Long ts, Integer gameId, Integer opid, String game_version,
                 String key, Integer apptype, String bundle_id, Integer platformId, String debug) {
        if (ts != null) this.ts = ts;
        if (gameId != null) this.gameId = gameId;
        if (opid != null) this.opid = opid;
        if (game_version != null) this.game_version = game_version;
        if (key != null) this.key = key;
        if (apptype != null) this.apptype = apptype;
        if (bundle_id != null) this.bundle_id = bundle_id;
        if (platformId != null) this.platformId = platformId;
        if (debug != null) this.debug = debug;
        calcSign();
    }

    public Event() {
    }

    public void addData(EventData data) {
        // Null entries are accepted and stored as they are.
        if (this.data == null) this.data = new ArrayList<>();
        this.data.add(data);
    }

    public void addData(List<EventData> data) {
        // A null or empty list is ignored, so no empty list is created.
        if (data == null || data.size() == 0) return;
        if (this.data == null) this.data = new ArrayList<>();
        this.data.addAll(data);
    }

    public void calcSign() {
        // Without both inputs the signature is left unchanged, and may stay null.
        if (ts == null || gameId == null) return;
        // Joins the decimal forms before the MD5 hash. For example, ts 1500 and gameId 7 give
        // "15007" followed by the fixed suffix.
        String sign = String.valueOf(ts) + String.valueOf(gameId) + "SIGN_SALT_PLACEHOLDER";
        this.sign = EncryptUtils.getMD5EncryptedString(sign);
    }
}
