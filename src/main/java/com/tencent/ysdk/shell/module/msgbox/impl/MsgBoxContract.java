package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * 消息盒子的 View 与 Presenter
 */
public interface MsgBoxContract {

    interface View {
        /**
         * MsgBoxModule implements the Presenter and creates the View in init.
         */
        void setPresenter(Presenter presenter);

        void showMsg(MsgItem msgItem);
    }

    interface Presenter {
        void start();
    }
}
