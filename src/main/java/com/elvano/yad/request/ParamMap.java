/*
 * Named map from request parameter names to values, with a copy constructor.
 */
package com.elvano.yad.request;

import java.util.HashMap;

public class ParamMap extends HashMap<String, String> {

    public ParamMap() {
    }

    public ParamMap(ParamMap copyFrom) {
        super(copyFrom);
    }
}
