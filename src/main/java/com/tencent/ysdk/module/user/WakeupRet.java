package com.tencent.ysdk.module.user;

/**
 * 拉起游戏的结果（本工程未使用拉起）
 */
public class WakeupRet {
}
