/*
 * Exposes the message box API as a lazily created singleton that forwards each show request to the
 * module registered under "msgBox" in the module manager. The module is looked up on first use and
 * cached once it is found and implements MsgBoxInterface. Until then, every show call repeats the
 * lookup, and if nothing suitable is registered the call does nothing.
 */
package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

public class MsgBoxApiImpl implements IMsgBoxApi
{

    private static volatile MsgBoxApiImpl instance;
    private MsgBoxInterface msgBoxInterface = null;

    private MsgBoxApiImpl()
    {
    }

    public static MsgBoxApiImpl getInstance()
    {
        // Double-checked locking: the volatile field lets threads that skip the lock see the fully
        // built instance.
        if (instance == null)
        {
            synchronized (MsgBoxApiImpl.class)
            {
                if (instance == null)
                {
                    instance = new MsgBoxApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void showMsgBoxObj(MsgItem msgItem)
    {
        MsgBoxInterface msgBox = getOrLoadMsgBoxInterface();
        if (msgBox != null)
        {
            msgBox.showObjMsg(msgItem);
        }
    }

    @Override
    public void showMsgBoxObj(String jsonMsgItem)
    {
        MsgBoxInterface msgBox = getOrLoadMsgBoxInterface();
        if (msgBox != null)
        {
            msgBox.showJsonMsg(jsonMsgItem);
        }
    }

    private MsgBoxInterface getOrLoadMsgBoxInterface()
    {
        if (msgBoxInterface != null)
        {
            return msgBoxInterface;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null)
        {
            Module msgBoxModule = moduleManager.getModuleByName("msgBox");
            // instanceof is false for null, so a missing module leaves the cache null and the next
            // call tries the lookup again.
            if (msgBoxModule instanceof MsgBoxInterface)
            {
                msgBoxInterface = (MsgBoxInterface) msgBoxModule;
            }
        }
        return msgBoxInterface;
    }

    @Override
    public String getMsgBoxVersion()
    {
        return "YSDK_MSGBOX_1";
    }
}
