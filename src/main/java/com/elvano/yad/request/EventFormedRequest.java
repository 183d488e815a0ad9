/*
 * Sends an Event as a form post. The Event is serialized to JSON here, and buildBody later
 * URL-encodes that JSON under a single data field. buildFormed creates the request and then
 * applies the method, host, command, query parameters and extra headers.
 */
package com.elvano.yad.request;

import com.google.gson.Gson;
import com.elvano.yad.model.Event;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EventFormedRequest extends Request {

    // 已发送错误的次数
    public int errorSentCount = 0;

    public EventFormedRequest(Event data) {
        // The body is filled right after the parent constructor, with either the JSON text or an
        // empty string for a null Event.
        super(null);

        this.mapRequestHeaders.put("Content-type", "application/x-www-form-urlencoded");
        if (data == null) {
            this.fillBody("");
        } else {
            this.fillBody(new Gson().toJson(data));
        }
    }

    public static EventFormedRequest buildFormed(Method method, String host, String cmd,
                                           ParamMap paramMap, HeaderMap headerMap, Event data) {
        EventFormedRequest request = new EventFormedRequest(data);
        request.requestMethod = method;

        if (host != null) request.strRequestHost = host;

        if (cmd != null) request.strRequestCmd = cmd;

        if (paramMap != null) {
            request.mapRequestParams.putAll(paramMap);
        }

        if (headerMap != null) {
            // Caller headers are added after the default Content-type, so a caller entry with the
            // same key replaces it.
            request.mapRequestHeaders.putAll(headerMap);
        }

        return request;
    }

    @Override
    public String buildBody() {
        String encodeData = "";

        try {
            // UTF-8 encoding turns {"a":1} into %7B%22a%22%3A1%7D, so the body becomes
            // data=%7B%22a%22%3A1%7D. If encoding throws, the value stays empty and "data=" is
            // still sent.
            encodeData = URLEncoder.encode(super.getBody(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "data=" + encodeData;
    }
}
