package com.tencent.ysdk.shell.module.user.impl.freelogin;

/**
 * 云游戏免登录的结果，用于上报
 */
public class FreeLoginRet {
    /**
     * ret is 0 on success and 1 otherwise. flag holds the specific code.
     */
    public int ret;
    public int flag;
    public String msg = "";
}
