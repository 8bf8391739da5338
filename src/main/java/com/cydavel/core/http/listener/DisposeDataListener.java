package com.cydavel.core.http.listener;

import com.cydavel.core.http.exception.OkHttpException;

/**
 * Answers of one request, on the main thread.
 */
public interface DisposeDataListener {

    /**
     * @param responseObj the whole response body (a JSON String)
     */
    void onSuccess(Object responseObj);

    void onFailure(OkHttpException e);

    /**
     * 登录失效
     */
    void onTokenInvald();
}
