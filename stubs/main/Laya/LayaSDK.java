// Stand-in for the game engine's script bridge: keeps the activity and the class the game's
// script calls, and records (and logs) each call back to the script so a run can read them.
package Laya;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LayaSDK {

    private static final LayaSDK instance = new LayaSDK();
    private Activity activity;
    private Class<?> scriptClass;
    private final List<String> callBacks = new ArrayList<>();

    public static LayaSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, Class<?> scriptClass) {
        this.activity = activity;
        this.scriptClass = scriptClass;
    }

    public Activity getActivity() {
        return activity;
    }

    public Class<?> getScriptClass() {
        return scriptClass;
    }

    /** Calls back to the script, recorded as "method:value". */
    public void callBackToLaya(String method, String value) {
        Log.d("LayaSDK", "callBackToLaya " + method + ":" + value);
        callBacks.add(method + ":" + value);
    }

    public List<String> getCallBacks() {
        return callBacks;
    }
}
