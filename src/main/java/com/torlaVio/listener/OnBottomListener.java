/*
 * Single-method callback signalling that the bottom has been reached.
 */
package com.torlaVio.listener;

public interface OnBottomListener {

    /**
     * 已经到底部
     */
    void onBottom();
}
