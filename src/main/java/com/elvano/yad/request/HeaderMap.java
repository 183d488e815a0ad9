/*
 * Named map from HTTP header names to values, with a copy constructor.
 */
package com.elvano.yad.request;

import java.util.HashMap;

public class HeaderMap extends HashMap<String, String> {
    public HeaderMap() {
    }

    public HeaderMap(HeaderMap copyFrom) {
        super(copyFrom);
    }
}
