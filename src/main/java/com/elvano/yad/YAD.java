/*
 * Values a game passes to EventCollectorCore.init: its platform and its debug flag, each carrying
 * the value that an Event reports.
 */
package com.elvano.yad;

public class YAD {

    /** 平台id */
    public enum PlatformID {
        DEFAULT(0);

        private Integer nValue;

        PlatformID(Integer value) {
            this.nValue = value;
        }

        public Integer getValue() {
            return this.nValue;
        }
    }

    /** debug标记 */
    public enum Debug {
        RELEASE("release"), DEBUG("debug");

        private String strValue;

        Debug(String value) {
            this.strValue = value;
        }

        public String getValue() {
            return this.strValue;
        }
    }
}
