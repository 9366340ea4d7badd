package com.tencent.ysdk.shell.module.cloud.impl.request;

/**
 * 拉取云端配置的请求参数
 */
public class PullConfigRequestPara {

    public String appid = "";
    public int scene = 0;           // 0: ysdk init, 1: 登录成功
    public String soMd5 = "";
    public String channel = "";
    public String productModel = "";
    public String qimei = "";
    public String qimei36 = "";
    public String os = "";
    public String osVersion = "";
    public String sdkVersion = "";
    public String appVersionName = "";
    public int appVersionCode = 0;
    public String apn = "";
    public String openid = "";
    public int platform = 0;
    public String regChannel = "";
}
