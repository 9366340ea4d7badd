package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxInterface;

/**
 * 消息盒子模块，同时是 MsgBoxView 的 Presenter：数据源的每条新消息交给 View 展示
 */
public class MsgBoxModule extends Module implements MsgBoxInterface, MsgBoxContract.Presenter, MsgBoxDataSource.OnNewDataListener {

    private MsgBoxContract.View mView;
    private MsgBoxDataSource mDataSource;

    public MsgBoxModule() {
        name = "msgBox";
    }

    @Override
    public void init() {
        super.init();
        // The view must exist before setPresenter, because start is triggered from it.
        mView = new MsgBoxView();
        // setPresenter 会调用 start
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The data source reports new items back through onNewData.
        mDataSource = new MsgBoxDataSource(this);
    }

    @Override
    public void onNewData(MsgItem data) {
        mView.showMsg(data);
    }

    @Override
    public void showObjMsg(MsgItem msgItem) {
        mView.showMsg(msgItem);
    }

    @Override
    public void showJsonMsg(String jsonMsgItem) {
        // JSON messages go through the data source, which calls onNewData to show them.
        mDataSource.showJsonMsg(jsonMsgItem);
    }
}
