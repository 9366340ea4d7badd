package com.tencent.ysdk.shell.module.h5game;

import com.tencent.ysdk.shell.module.Module;

/**
 * H5 游戏模块（"h5game"）：没有调用方，模块只占住名字
 */
public class H5GameModule extends Module {

    public H5GameModule() {
        name = "h5game";
    }
}
