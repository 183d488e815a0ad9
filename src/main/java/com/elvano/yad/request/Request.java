/*
 * Base of the requests that HttpHelper sends: method, host, command, query parameters, headers and
 * the body text. All state is in plain fields, so Gson can write a request to the disk queue and
 * read it back.
 */
package com.elvano.yad.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class Request {

    public enum Method {
        GET, POST
    }

    protected Method requestMethod;
    protected String strRequestHost = "";
    protected String strRequestCmd = "";
    protected ParamMap mapRequestParams = new ParamMap();
    protected HeaderMap mapRequestHeaders = new HeaderMap();
    private String strBody;

    public Request(String body) {
        fillBody(body);
    }

    public void fillBody(String body) {
        strBody = body;
    }

    public String getBody() {
        return strBody;
    }

    /**
     * The body as sent.
     */
    public String buildBody() {
        return getBody();
    }

    public Method getMethod() {
        return requestMethod;
    }

    public HeaderMap getHeaders() {
        return mapRequestHeaders;
    }

    public String getUrl() {
        String url = strRequestHost + strRequestCmd;
        if (mapRequestParams.isEmpty())
            return url;

        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : mapRequestParams.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(param.getKey(), "utf-8")).append("=")
                        .append(URLEncoder.encode(param.getValue(), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url + query;
    }
}
