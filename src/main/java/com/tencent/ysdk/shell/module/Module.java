package com.tencent.ysdk.shell.module;

/**
 * 所有模块的基类，由 ModuleManager 按名字加载
 */
public class Module {
    public String name;

    /**
     * init and selfCheck do nothing unless a module overrides them.
     */
    public void init() {
    }

    public void selfCheck() {
    }
}
