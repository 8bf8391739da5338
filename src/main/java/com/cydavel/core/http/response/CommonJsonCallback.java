/*
 * Turns one OkHttp response into exactly one call on a DisposeDataListener. onResponse runs on
 * OkHttp's callback thread: it reads and closes the body, then parses only the envelope's code
 * with fastjson. Every outcome, including onFailure for a network error, is posted through a
 * main-looper Handler, so listener methods never run on the network thread. Only the handle's
 * listener is used; its model class is never read here.
 */
package com.cydavel.core.http.response;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataHandle;
import com.cydavel.core.http.listener.DisposeDataListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads the backend's envelope {"code":..,"msg":..,"data":..} and answers on the main thread:
 * code 200 → onSuccess(the whole body as a String); code 401 → onTokenInvald(); any other code →
 * onFailure(code, msg). A network error answers onFailure(-1, "网络连接失败") and a body that is
 * not such JSON onFailure(-2, "数据解析失败").
 */
public class CommonJsonCallback implements Callback {

    public static final int SUCCESS_CODE = 200;
    public static final int TOKEN_INVALID_CODE = 401;
    public static final int NETWORK_ERROR = -1;
    public static final int JSON_ERROR = -2;

    /**
     * Bound to the main looper when the object is built, so posting works from whichever thread
     * OkHttp calls back on.
     */
    private final Handler mDeliveryHandler = new Handler(Looper.getMainLooper());
    private final DisposeDataListener mListener;

    public CommonJsonCallback(DisposeDataHandle handle) {
        // The handle must not be null; mClass is dropped, so parsing the data into a model is left
        // to the listener.
        this.mListener = handle.mListener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        failure(new OkHttpException(NETWORK_ERROR, "网络连接失败"));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String body;
        try {
            // The body can be read only once; closing it in finally frees the connection even when
            // the read fails, and a failed read counts as a network error (-1), not a parse error.
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            failure(new OkHttpException(NETWORK_ERROR, "网络连接失败"));
            return;
        } finally {
            response.close();
        }
        JSONObject json = null;
        Integer envelopeCode = null;
        try {
            json = JSON.parseObject(body);
            // An empty body, a parse exception or a missing code all leave envelopeCode null,
            // which becomes the -2 answer below.
            envelopeCode = json == null ? null : json.getInteger("code");
        } catch (Exception ignored) {
            // not JSON, or no numeric code
        }
        if (envelopeCode == null) {
            failure(new OkHttpException(JSON_ERROR, "数据解析失败"));
            return;
        }
        // Unboxing here cannot fail, because null was turned away above.
        int code = envelopeCode;
        if (code == SUCCESS_CODE) {
            mDeliveryHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The untouched envelope text is passed, so the listener parses "data" itself.
                    mListener.onSuccess(body);
                }
            });
        } else if (code == TOKEN_INVALID_CODE) {
            mDeliveryHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onTokenInvald();
                }
            });
        } else {
            // json cannot be null here, since a code was read from it; for example
            // {"code":500,"msg":""} answers onFailure(500) with the default failure text.
            String msg = json.getString("msg");
            failure(new OkHttpException(code, msg == null || msg.isEmpty() ? "请求失败" : msg));
        }
    }

    private void failure(final OkHttpException e) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(e);
            }
        });
    }
}
