/*
 * Server reply to an event upload: status, message and data list.
 */
package com.elvano.yad.response;

import java.util.ArrayList;

public class EventResp {
    public Integer status;
    public String message;
    public ArrayList<Object> data;
}
