// Stand-in for the game engine's script bridge: keeps the activity and the class the game's
// script calls, and logs (tag LayaSDK) the setup and each call back to the script so a run can read them.
package Laya;

import android.app.Activity;
import android.util.Log;

public class LayaSDK {

    private static final LayaSDK instance = new LayaSDK();
    private Activity activity;
    private Class<?> scriptClass;

    public static LayaSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, Class<?> scriptClass) {
        this.activity = activity;
        this.scriptClass = scriptClass;
        Log.d("LayaSDK", "init " + scriptClass.getSimpleName());
    }

    public Activity getActivity() {
        return activity;
    }

    /** Calls back to the script, logged as "method:value". */
    public void callBackToLaya(String method, String value) {
        Log.d("LayaSDK", method + ":" + value);
    }
}
