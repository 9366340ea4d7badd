package com.tencent.ysdk.framework.common;

/**
 * A plain mutable holder; both fields start null.
 */
public class KVPair {
    public String key;
    public String value;
}
