/*
 * Generic HTTP result: message, status code and raw response body text.
 */
package com.elvano.yad.response;

public class Response {
    public String strMessage;

    public Integer statusCode;

    public String strResponseBody;
}
