package com.cydavel.core.http.listener;

/**
 * The listener of a request and the model class of its answer (null: the raw JSON is passed on).
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
