package com.tencent.ysdk.shell.module.stat;

/**
 * 统计上报中的事件类型和页面类型
 */
public class StatConstants {

    /**
     * Reports carry val() rather than the constant name, so renaming a constant leaves the
     * reported string unchanged.
     */
    public enum EventType {
        Default("default"),
        Click("click");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }

    public enum PageType {
        Default("default");

        private final String value;

        PageType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }
}
