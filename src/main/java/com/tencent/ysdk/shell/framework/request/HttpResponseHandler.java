package com.tencent.ysdk.shell.framework.request;

/**
 * Callback that receives a parsed response of type T.
 */
public interface HttpResponseHandler<T> {
    void onResponse(T response);
}
