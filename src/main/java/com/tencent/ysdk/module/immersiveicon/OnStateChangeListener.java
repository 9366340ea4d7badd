package com.tencent.ysdk.module.immersiveicon;

/**
 * 助手状态变化回调
 */
public interface OnStateChangeListener {

    /**
     * @param outputInfo       变化的说明(菜单标记或被打开的红点 id)
     * @param needShowRedPoint 入口上是否需要显示红点
     */
    void onStateChange(String outputInfo, boolean needShowRedPoint);
}
