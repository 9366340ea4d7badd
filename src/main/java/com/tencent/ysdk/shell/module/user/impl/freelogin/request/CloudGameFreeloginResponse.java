/*
 * Holds the parsed reply of the cloud-game login check. The top-level code and errmsg go into the
 * inherited ret and msg. The nested data object then supplies dataRet, dataErrMsg, pf and pfKey.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginResponse extends HttpResponse {

    /**
     * The top-level status is read from "code", while the status inside data is read from "ret".
     */
    public static final String HTTP_RESP_PARAM_RET = "code";
    public static final String HTTP_RESP_PARAM_ERR_MSG = "errmsg";

    public static final String HTTP_RESP_PARAM_SUBCODE = "subcode";
    public static final String HTTP_RESP_PARAM_BODY_CODE = "ret";
    public static final String HTTP_RESP_PARAM_BODY_ERR_MSG = "errmsg";
    public static final String HTTP_RESP_PARAM_DATA = "data";
    public static final String HTTP_RESP_PARAM_PF = "pf";
    public static final String HTTP_RESP_PARAM_PF_KEY = "pfKey";

    public int dataRet;
    public String dataErrMsg;
    public JSONObject mDataJson;
    public String pf;
    public String pfKey;

    @Override
    public void parseJson(SafeJSONObject jsonData) {
        Logger.d("YSDK_FREE_LOGIN", "parseJson:" + (jsonData != null ? jsonData.toString() : ""));
        if(jsonData != null){
            try {
                // Keys are read in order and a JSONException stops the rest. If pfKey is missing,
                // for example, pf is already set but pfKey stays null; if data is missing, all
                // data fields keep their defaults of 0 and null.
                ret = jsonData.getInt(HTTP_RESP_PARAM_RET);
                msg = jsonData.optString(HTTP_RESP_PARAM_ERR_MSG);

                mDataJson =jsonData.getJSONObject(HTTP_RESP_PARAM_DATA);
                dataRet = mDataJson.getInt(HTTP_RESP_PARAM_BODY_CODE);
                dataErrMsg = mDataJson.getString(HTTP_RESP_PARAM_BODY_ERR_MSG);
                pf = mDataJson.getString(HTTP_RESP_PARAM_PF);
                pfKey = mDataJson.getString(HTTP_RESP_PARAM_PF_KEY);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // pf and pfKey are left out of this text.
        return "CloudGameFreeloginResponse{" +
                "dataRet=" + dataRet +
                ", dataErrMsg='" + dataErrMsg + '\'' +
                ", mDataJson=" + mDataJson +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                '}';
    }
}
