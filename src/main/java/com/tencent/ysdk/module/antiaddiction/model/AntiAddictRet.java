package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * 防沉迷指令: ret 0 时 type 1/2 为弹窗, 3 为网页弹窗(url); modal 1 为强制退出
 */
public class AntiAddictRet {

    public int ret;
    public String msg;
    public int type;
    public int modal;
    public String title;
    public String content;
    public String url;
    public String ruleFamily;

    public AntiAddictRet() {
    }

    /**
     * Built only from a delivered instruction, so ret is always 0. The model's msg becomes
     * content, while msg comes from the caller.
     */
    public AntiAddictRet(SingleInstructionModel model, String msg) {
        this.ret = 0;
        this.msg = msg;
        this.type = model.type;
        this.modal = model.modal;
        this.title = model.title;
        this.content = model.msg;
        this.url = model.url;
        this.ruleFamily = model.ruleFamily;
    }
}
