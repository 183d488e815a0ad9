/*
 * Wraps any object as a JSON request body and sets JSON Accept and Content-type headers. build
 * then applies the method, host, command, parameters and extra headers.
 */
package com.elvano.yad.request;

import com.google.gson.Gson;

public class JsonRequest extends Request {
    public JsonRequest(Object data) {
        super(null);

        this.mapRequestHeaders.put("Accept", "application/json");
        this.mapRequestHeaders.put("Content-type", "application/json");

        // A null payload gives an empty body rather than the JSON literal null.
        if (data == null) {
            this.fillBody("");
        } else {
            this.fillBody(new Gson().toJson(data));
        }
    }

    public static JsonRequest build(Method method, String host, String cmd,
                                    ParamMap paramMap, HeaderMap headerMap, Object data) {
        JsonRequest requestObj = new JsonRequest(data);

        requestObj.requestMethod = method;

        if (host != null) requestObj.strRequestHost = host;

        if (cmd != null) requestObj.strRequestCmd = cmd;

        if (paramMap != null) {
            requestObj.mapRequestParams.putAll(paramMap);
        }

        if (headerMap != null) {
            // These are applied after the defaults, so caller headers override Accept or
            // Content-type.
            requestObj.mapRequestHeaders.putAll(headerMap);
        }

        return requestObj;
    }
}
