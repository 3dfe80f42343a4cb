/*
 * post runs request on a new thread and turns the reply's code into an errorCode and an
 * internalErrorCode. deliver then hands the outcome to the listener. Converter acts as that
 * listener and builds typed results for the caller's own listener. The server address is read on
 * every request, so changing the property affects only later calls.
 */
package com.drametor.gamesdk.common.net;

import android.os.Handler;
import android.os.Looper;

import com.drametor.gamesdk.common.interfaces.CallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 请求我方服务器：在后台线程 POST 表单，应答 {"code","msg","data"}，code 为 0 表示成功，回调在主线程。
 * 服务器地址由系统属性 drametor.server 设置。
 */
public class HttpHelper {

    /** onFailure 的 errorCode：网络或应答错误 */
    public static final int ERROR_NETWORK = -1;
    /** onFailure 的 errorCode：我方服务器拒绝，internalErrorCode 为服务器的 code */
    public static final int ERROR_SERVER = 1;

    private static String getServerUrl() {
        return System.getProperty("drametor.server", "http://127.0.0.1:8080");
    }

    /**
     * @param fields 依次为字段名和值
     */
    public static void post(final String path, final CallBackListener<JSONObject> listener, final String... fields) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = request(path, fields);
                    // If the reply's code cannot be read as an int, a JSONException is thrown and
                    // the outcome is reported as a network error. For example,
                    // {"code":1001,"msg":"sid为空"} gives onFailure(ERROR_SERVER, 1001, "sid为空"),
                    // while code 0 gives onSuccess with the data object.
                    int code = answer.getInt("code");
                    deliver(listener, code == 0 ? 0 : ERROR_SERVER, code, answer.optString("msg"), answer.optJSONObject("data"));
                } catch (IOException | JSONException e) {
                    // Both codes are ERROR_NETWORK and msg is the exception text. An HTTP error
                    // status also ends up here, because getInputStream throws for it.
                    deliver(listener, ERROR_NETWORK, ERROR_NETWORK, e.toString(), null);
                }
            }
        }).start();
    }

    private static void deliver(final CallBackListener<JSONObject> listener, final int errorCode,
                                final int internalErrorCode, final String msg, final JSONObject data) {
        // The listener always runs on the main looper, whichever thread finished the request. A
        // null data object becomes an empty one, so convert never receives null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    listener.onSuccess(data == null ? new JSONObject() : data);
                } else {
                    listener.onFailure(errorCode, internalErrorCode, msg);
                }
            }
        });
    }

    private static JSONObject request(String path, String... fields) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // fields must come as name/value pairs. Names are sent as they are; only values are
        // URL-encoded, and a null value becomes empty. For example, "sid", "a b" gives sid=a+b.
        for (int i = 0; i < fields.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        // The disconnect in finally releases the connection whether writing, reading or parsing
        // fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        connection.setDoOutput(true);
        try {
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 把应答的 data 转为结果对象交给调用方的回调，失败原样转交
     */
    public abstract static class Converter<T> extends CallBackListener<JSONObject> {

        private final CallBackListener<T> mListener;

        public Converter(CallBackListener<T> listener) {
            mListener = listener;
        }

        /**
         * Called on the main thread from onSuccess, always with a non-null object.
         */
        public abstract T convert(JSONObject data);

        @Override
        public void onSuccess(JSONObject data) {
            mListener.onSuccess(convert(data));
        }

        /**
         * Only the three-argument form is forwarded, since it is the one HttpHelper calls.
         * mListener receives the same codes and message.
         */
        @Override
        public void onFailure(int errorCode, int internalErrorCode, String msg) {
            mListener.onFailure(errorCode, internalErrorCode, msg);
        }
    }
}
