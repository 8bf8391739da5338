package com.cydavel.core.http.exception;

/**
 * A failed request: the server's code and message, or -1 (network) / -2 (unreadable answer).
 */
public class OkHttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int ecode;
    private final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        super(String.valueOf(emsg));
        this.ecode = ecode;
        this.emsg = emsg == null ? "" : emsg;
    }

    public int getEcode() {
        return ecode;
    }

    /**
     * Never null.
     */
    public Object getEmsg() {
        return emsg;
    }
}
