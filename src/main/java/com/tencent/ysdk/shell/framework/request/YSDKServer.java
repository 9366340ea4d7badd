package com.tencent.ysdk.shell.framework.request;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.report.ReportApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送 HttpRequest：在后台线程做网络请求，结果（与 CGI 上报）回到主线程交给请求
 */
public class YSDKServer {
    private static final String TAG = "YSDK_SERVER";
    /**
     * Local codes are negative, so they never collide with HTTP status codes.
     */
    private static final int ERR_NETWORK = -1;
    private static final int ERR_BAD_JSON = -2;
    private static volatile YSDKServer instance;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private YSDKServer() {
    }

    public static YSDKServer getInstance() {
        if (instance == null) {
            synchronized (YSDKServer.class) {
                if (instance == null) {
                    instance = new YSDKServer();
                }
            }
        }
        return instance;
    }

    public void doRequest(final HttpRequest request) {
        // Network I/O must stay off the main thread, so execute runs only on a worker thread.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(final HttpRequest request) {
        final long start = System.currentTimeMillis();
        String url = null;
        String cmd = "";
        // Starts as a network error, so an exception before any status is read reports -1.
        int code = ERR_NETWORK;
        byte[] body = new byte[0];
        String error = null;
        SafeJSONObject json = null;
        HttpURLConnection conn = null;
        try {
            url = request.getUrl();
            URL target = new URL(url);
            // The reported CGI name is the URL path without its query.
            cmd = target.getPath();
            Logger.d(TAG, "request " + url);
            conn = (HttpURLConnection) target.openConnection();
            conn.setRequestMethod(request.data != null ? "POST" : "GET");
            request.setURLConnectionCustomParam(conn);
            if (request.data != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request.data);
                }
            }
            code = conn.getResponseCode();
            // Only a 200 body is read. Any other status, such as 404, becomes the failure code,
            // and the body size is reported as 0.
            if (code == HttpURLConnection.HTTP_OK) {
                body = readAll(conn.getInputStream());
                try {
                    json = new SafeJSONObject(new String(body, "UTF-8"));
                } catch (Exception e) {
                    // A 200 with an unparsable body fails with -2, and its size is still reported.
                    code = ERR_BAD_JSON;
                    error = "bad json: " + e.getMessage();
                }
            } else {
                error = "http status " + code;
            }
        } catch (Exception e) {
            code = ERR_NETWORK;
            error = "network error: " + e;
        } finally {
            // Disconnect in every case, including after exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logger.d(TAG, "response " + url + " code=" + code + (error == null ? "" : " " + error));

        final String cgi = cmd;
        final long cost = System.currentTimeMillis() - start;
        // Counts body bytes only, so it is 0 for a GET.
        final long reqSize = request.data == null ? 0 : request.data.length;
        final long rspSize = body.length;
        // 0 only when JSON parsed. Otherwise it is the HTTP status or a negative local code.
        final int resultCode = json != null ? 0 : code;
        final SafeJSONObject result = json;
        final String failure = error;
        // The report is sent first, then exactly one of the two callbacks, both on the main
        // thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                ReportApi.getInstance().reportCgiRealTime(cgi, cost, reqSize, rspSize, resultCode);
                if (result != null) {
                    // Success always receives 0, whatever the HTTP code was.
                    request.onRequestSuccess(0, result);
                } else {
                    request.onRequestFailure(resultCode, failure);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}
