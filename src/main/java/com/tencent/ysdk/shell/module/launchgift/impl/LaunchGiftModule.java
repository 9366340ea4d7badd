package com.tencent.ysdk.shell.module.launchgift.impl;

import com.tencent.ysdk.shell.module.Module;

/**
 * 启动礼包模块（"launchGift"）：没有调用方，模块只占住名字
 */
public class LaunchGiftModule extends Module {

    public LaunchGiftModule() {
        // Modules are looked up by this name through ModuleManager.getModuleByName.
        name = "launchGift";
    }
}
