package com.tencent.ysdk.module.user;

/**
 * 登录结果与登录记录；ret 0 且 flag 0 为已登录
 */
public class UserLoginRet {
    /**
     * The defaults describe a not-logged-in result: ret 1 and flag -1 fail the "ret 0 and flag 0"
     * test.
     */
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public String open_id = "";
    // ePlatform 的值
    public int platform = 0;
    public String pf = "";
    public String pf_key = "";

    /**
     * Tickets are private and left out of toString, so logging this object does not print them.
     */
    private String accessToken = "";
    private String payToken = "";
    private String regChannel = "";
    // 0 用户登录，1 自动登录，2 云游戏免登录
    private int loginType = 0;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public String toString() {
        // 不输出票据
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', open_id='" + open_id
                + "', platform=" + platform + ", pf='" + pf + "', loginType=" + loginType + "}";
    }
}
