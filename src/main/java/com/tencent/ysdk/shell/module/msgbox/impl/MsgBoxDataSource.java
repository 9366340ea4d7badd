/*
 * Gathers message box items from two sources and hands each one to a single OnNewDataListener.
 * After a successful login, the server list is fetched on a background looper and merged with a
 * per-account map stored through ObjectStorageHelper, which counts down show frequency; the items
 * are then delivered on the UI looper. Separately, a caller can pass a JSON string, which is
 * parsed into a MsgItem and delivered the same way. The three what codes route the work: list
 * loading runs on the background handler, and both kinds of display run on the UI handler.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBoxDataSource
{
    /**
     * Message codes shared by both handlers; each handler acts only on the codes in its own switch
     * and ignores the rest.
     */
    private static final int MSG_GET_MSG_LIST_START_UP = 1;
    private static final int MSG_SHOW_MSG_START_UP = 2;
    private static final int MSG_SHOW_MSG_JSON = 3;

    private Handler mUiHandler = null;
    private Handler mBgHandler = null;

    private DataSourceStartUp mDataSourceStartUp;
    private DataSourceFromJson mDataSourceFromJson;
    private DataSourceAfterPay mDataSourceAfterPay;

    /**
     * Receives every item that should be displayed, from both the startup path and the JSON path,
     * and is called from the UI handler.
     */
    public OnNewDataListener mOnNewDataListener;

    /**
     * The handlers are built before DataSourceStartUp because its constructor registers it as the
     * login listener, and a login notification posts to mBgHandler.
     */
    MsgBoxDataSource(OnNewDataListener listener)
    {
        mOnNewDataListener = listener;
        Looper mainLooper = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(mainLooper);

        Looper bgLooper = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(bgLooper);

        mDataSourceStartUp = new DataSourceStartUp();
        mDataSourceFromJson = new DataSourceFromJson();
        mDataSourceAfterPay = new DataSourceAfterPay(this);
    }

    /**
     * A parse failure is caught and logged here, so bad JSON shows nothing and never reaches the
     * caller as an exception.
     */
    public void showJsonMsg(String jsonData)
    {
        try
        {
            mDataSourceFromJson.showMsg(jsonData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Logger.e("MsgBox Data Source get Bad Json String");
        }
    }

    /**
     * Runs the display steps on the looper fetched as index 0, which is stored as the main looper.
     */
    private class HandlerInUI extends Handler
    {
        public HandlerInUI(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SHOW_MSG_START_UP:
                    mDataSourceStartUp.showMsg();
                    break;
                case MSG_SHOW_MSG_JSON:
                    mDataSourceFromJson.showMsg((MsgItem) msg.obj);
                    break;
            }
        }
    }

    /**
     * Runs the server fetch on the second looper; it handles only MSG_GET_MSG_LIST_START_UP.
     */
    private class HandlerInBG extends Handler
    {

        public HandlerInBG(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_GET_MSG_LIST_START_UP:
                    mDataSourceStartUp.loadMsgList();
                    break;
            }
        }
    }

    /**
     * Loads the login-time message list once per account and tracks how often each message may
     * still be shown.
     */
    class DataSourceStartUp implements UserInnerLoginListener
    {
        /**
         * mServerMsgs holds the last successful server list. mLocalMsgs is the stored per-account
         * map, keyed by message ID, that carries the remaining show counts between sessions.
         */
        private HashMap<String, MsgItem> mServerMsgs, mLocalMsgs;
        /**
         * Open ID of the last account a load was scheduled for, used to skip repeat notifications
         * for the same account.
         */
        private String currentOpenID = null;

        public DataSourceStartUp()
        {
            UserApi.setUserInnerLoginListener(this);
        }

        public void loadMsgList()
        {
            UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
            // The storage key is the fixed prefix plus the open ID, so each account keeps its own
            // map. A missing entry reads as null and starts an empty map.
            mLocalMsgs = (HashMap<String, MsgItem>) ObjectStorageHelper.read("YSDK MSGBOX" + userLoginRet.open_id);
            StringBuilder localVaildMSGID = new StringBuilder();
            if (mLocalMsgs == null)
            {
                mLocalMsgs = new HashMap<String, MsgItem>();
            }
            else
            {
                Iterator<Map.Entry<String, MsgItem>> i = mLocalMsgs.entrySet().iterator();
                while (i.hasNext())
                {
                    Map.Entry<String, MsgItem> entry = i.next();
                    MsgItem item = entry.getValue();
                    // End time is in seconds, so the clock is divided by 1000. Expired items are
                    // removed through the iterator, which avoids a
                    // ConcurrentModificationException.
                    if (item.getEndTime() > System.currentTimeMillis() / 1000)
                    {
                        // Unexpired items whose count is zero or below are sent to the server by
                        // ID; for example, IDs a and b give "a_b_" before trimming.
                        if (item.getShowFrequency() <= 0)
                        {
                            localVaildMSGID.append(item.getMessageId()).append("_");
                        }
                    }
                    else
                    {
                        i.remove();
                    }
                }
            }
            // Drops the single trailing separator, turning "a_b_" into "a_b"; with no such items
            // the string stays empty.
            if (localVaildMSGID.toString().endsWith("_"))
            {
                localVaildMSGID.deleteCharAt(localVaildMSGID.lastIndexOf("_"));
            }

            String accessToken;
            // The free-login platform authenticates with the pay token instead of the access token.
            if (ePlatform.FreeLogin.val() == userLoginRet.platform)
            {
                accessToken = userLoginRet.getPayToken();
            }
            else
            {
                accessToken = userLoginRet.getAccessToken();
            }
            // The local IDs travel with the login scene, platform, open ID and token, and the
            // anonymous handler below receives the parsed reply.
            GetMsgListRequest request = new GetMsgListRequest(GetMsgListRequest.SCENE.login, ePlatform.getEnum(userLoginRet.platform), userLoginRet.open_id, accessToken, localVaildMSGID.toString(), new HttpResponseHandler<GetMsgListResponse>()
            {
                @Override
                public void onResponse(GetMsgListResponse response)
                {
                    // Only ret 0 updates the server list and schedules display; any other code
                    // just logs, and both reports below run either way.
                    if (response.ret == 0)
                    {
                        mServerMsgs = response.msgList;
                        // Pay is only switched off from here, using the server's message; a true
                        // flag leaves the pay state untouched.
                        if (!response.isPayEnable)
                        {
                            PayApi.getInstance().getPayInterfaceImp().setPayEnable(response.isPayEnable, response.payMsg);
                        }
                        // Display is posted to the UI handler rather than run in this callback, so
                        // showMsg and the listener run on the UI looper.
                        mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_START_UP);
                    }
                    else
                    {
                        Logger.w("YSDK MSGBOX", "get bad response");
                    }
                    reportMsgPushEvent(response);
                    reportMsgBoxResponse(response);
                }
            });
            YSDKServer.getInstance().doRequest(request);
            reportMsgBoxRequest();
        }

        private void reportMsgBoxRequest()
        {
            HashMap<String, String> extMap = new HashMap<>();
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MsgBox_Request", loginRet.ret, "",
                    loginRet.platform, loginRet.open_id,
                    extMap, System.currentTimeMillis(), true,
                    StatConstants.EventType.Default, "");
        }

        /**
         * A null response gets status -1 and the MSGBOX_RESPONSE_NULL code. Otherwise it gets
         * status 0, the server ret and a printout of the message map.
         */
        private void reportMsgBoxResponse(GetMsgListResponse response)
        {
            Map<String, String> extMap = new HashMap<>();
            if (response == null)
            {
                extMap.put("request_status", String.valueOf(-1));
                extMap.put("error_code", String.valueOf(StatInterface.ErrorCode.MSGBOX_RESPONSE_NULL.getErrorCode()));
            }
            else
            {
                extMap.put("request_status", String.valueOf(0));
                extMap.put("error_code", String.valueOf(response.ret));
                extMap.put("MsgBox_Request", MsgItem.printMsgItemMap(response.msgList));
            }

            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MsgBox_Request_Receive", loginRet.ret, "",
                    loginRet.platform, loginRet.open_id,
                    extMap, System.currentTimeMillis(), true,
                    StatConstants.EventType.Default, "");
        }

        /**
         * Sends the raw reply text as msg_push_json.
         */
        private void reportMsgPushEvent(GetMsgListResponse response)
        {
            String sourceData = response.getSourceData();
            Map<String, String> extMap = new HashMap<>();
            extMap.put("msg_push_json", sourceData);
            UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
            StatHelper.reportEventData("YSDK_MSG_PUSH_RESPONSE", loginRet.ret, "",
                    loginRet.platform, loginRet.open_id,
                    extMap, System.currentTimeMillis(), true,
                    StatConstants.EventType.Default, "");
        }

        /**
         * Relies on a successful reply having set mServerMsgs and on loadMsgList having filled
         * mLocalMsgs.
         */
        public void showMsg()
        {
            Iterator<Map.Entry<String, MsgItem>> i = mServerMsgs.entrySet().iterator();
            while (i.hasNext())
            {
                Map.Entry<String, MsgItem> entry = i.next();
                String messageID = entry.getKey();
                MsgItem item = entry.getValue();
                // A stored count takes priority over the server's, so the countdown continues
                // across logins. For example, a local count of 3 becomes 2, and a message seen for
                // the first time with server count 1 becomes 0.
                if (mLocalMsgs.containsKey(messageID))
                {
                    int localShowFrequency = mLocalMsgs.get(messageID).getShowFrequency();
                    item.setShowFrequency(localShowFrequency - 1);
                }
                else
                {
                    item.setShowFrequency(item.getShowFrequency() - 1);
                }
                // The server item, with its new count, replaces any stored one, so the stored
                // fields follow the latest server copy.
                mLocalMsgs.put(messageID, item);
                // Every server message is passed on whatever its count; within this class the
                // count only decides which IDs the next load sends.
                mOnNewDataListener.onNewData(item);
            }
            // Saved once after the loop under the key that loadMsgList reads, so unexpired local
            // items the server did not return are kept.
            ObjectStorageHelper.save("YSDK MSGBOX" + UserApi.getInstance().getLoginRecord().open_id, mLocalMsgs);
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret)
        {
            if (ret == null)
                return;
            // Requires both ret and flag to be 0; anything else logs a failure.
            if (ret.ret == 0 && ret.flag == 0)
            {
                // only login types 0 and 1 trigger a message list load
                int loginType = ret.getLoginType();
                if (loginType == 0 || 1 == loginType)
                {
                    // A second notification for the same open ID is ignored, while a switch to
                    // another account schedules a new load.
                    if (currentOpenID != null && ret.open_id.equals(currentOpenID))
                    {
                        return;
                    }
                    // The load waits 3000 ms on the background handler. currentOpenID is set at
                    // once, so a repeat notification during the wait is also skipped.
                    mBgHandler.sendEmptyMessageDelayed(MSG_GET_MSG_LIST_START_UP, 3000);
                    currentOpenID = ret.open_id;
                }
            }
            else
            {
                Logger.e("YSDK MSGBOX", "MsgBox login Fail");
            }
        }
    }

    /**
     * Each JSON item travels in its own UI message, so none is lost to the next call.
     */
    class DataSourceFromJson
    {
        private static final String PARAM_MESSAGE_ID = "message_id";
        private static final String PARAM_MESSAGE_TYPE = "message_type";
        private static final String PARAM_SHOW_TYPE = "show_type";
        private static final String PARAM_TITLE = "title";
        private static final String PARAM_TEXT = "text";
        private static final String PARAM_BG_PIC_URL = "bg_pic_url";
        private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
        private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
        private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
        private static final String PARAM_H5_URL = "h5_url";
        private static final String PARAM_END_TIME = "end_time";
        private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
        private static final String PARAM_BUSSINESS_ID = "bussiness_id";

        /**
         * Parsing runs on the calling thread, and a JSONException from the constructor goes up to
         * showJsonMsg; only the built item is posted.
         */
        public void showMsg(String jsonData) throws JSONException
        {
            JSONObject json = new JSONObject(jsonData);
            mUiHandler.obtainMessage(MSG_SHOW_MSG_JSON, generateMsgItem(json)).sendToTarget();
        }

        /**
         * Called from the UI handler; a null item is dropped.
         */
        public void showMsg(MsgItem jsonMsgItem)
        {
            if (jsonMsgItem != null)
            {
                mOnNewDataListener.onNewData(jsonMsgItem);
            }
        }
    }

    /**
     * Each missing field defaults to an empty string or 0, so a partial object still yields a
     * fully set MsgItem.
     */
    public static MsgItem generateMsgItem(JSONObject jsonObject)
    {
        MsgItem jsonMsgItem = new MsgItem();
        jsonMsgItem.setBgPicUrl(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_BG_PIC_URL, ""));
        jsonMsgItem.setH5Url(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_H5_URL, ""));
        jsonMsgItem.setMessageId(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_MESSAGE_ID, ""));
        jsonMsgItem.setMessageType(getIntFromJSONObject(jsonObject, DataSourceFromJson.PARAM_MESSAGE_TYPE, 0));
        jsonMsgItem.setPushButtonText(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_PUSH_BUTTON_TEXT, ""));
        jsonMsgItem.setPushButtonUrl(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_PUSH_BUTTON_URL, ""));
        jsonMsgItem.setShowDelaySec(getIntFromJSONObject(jsonObject, DataSourceFromJson.PARAM_SHOW_DELAY_SEC, 0));
        jsonMsgItem.setShowFrequency(getIntFromJSONObject(jsonObject, DataSourceFromJson.PARAM_SHOW_FREQUENCY, 0));
        jsonMsgItem.setEndTime(getLongFromJSONObject(jsonObject, DataSourceFromJson.PARAM_END_TIME, 0));
        jsonMsgItem.setShowType(getIntFromJSONObject(jsonObject, DataSourceFromJson.PARAM_SHOW_TYPE, 0));
        jsonMsgItem.setText(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_TEXT, ""));
        jsonMsgItem.setTitle(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_TITLE, ""));
        jsonMsgItem.setBussinessId(getStringFromJSONObject(jsonObject, DataSourceFromJson.PARAM_BUSSINESS_ID, ""));
        return jsonMsgItem;
    }

    /**
     * A null object or an absent key returns defValue; a present key is read with optString.
     */
    private static String getStringFromJSONObject(JSONObject jsonObject, String key, String defValue)
    {
        if (jsonObject == null)
            return defValue;
        if (!jsonObject.has(key))
        {
            return defValue;
        }
        return jsonObject.optString(key);
    }

    /**
     * Same rule for ints; a present value that is not numeric comes back from optInt as 0.
     */
    private static int getIntFromJSONObject(JSONObject jsonObject, String key, int defValue)
    {
        if (jsonObject == null)
            return defValue;
        if (!jsonObject.has(key))
        {
            return defValue;
        }
        return jsonObject.optInt(key);
    }

    private static long getLongFromJSONObject(JSONObject jsonObject, String key, long defValue)
    {
        if (jsonObject == null)
            return defValue;
        if (!jsonObject.has(key))
        {
            return defValue;
        }
        return jsonObject.optLong(key);
    }

    /**
     * Implemented by the consumer that displays items; it is the only way data leaves this class.
     */
    public interface OnNewDataListener
    {
        void onNewData(MsgItem data);
    }
}
