package com.tencent.ysdk.shell.module.bugly.impl;

import com.tencent.ysdk.shell.module.Module;

/**
 * 崩溃上报模块（"bugly"）：崩溃上报服务未接入，模块只占住名字
 */
public class BuglyModule extends Module {

    public BuglyModule() {
        name = "bugly";
    }
}
