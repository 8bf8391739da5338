/*
 * Gathers the click callbacks for an order view's action buttons, so one implementer handles every
 * button. None of the methods takes arguments.
 */
package com.torlaVio.listener;

public interface OnCustomOrderInfoListener {

    /**
     * 点击发送消息
     * */
    void clickSendMessageBtn();

    /**
     * 点击分享
     * */
    void clickShareBtn();

    /**
     * 点击拒绝
     * */
    void clickCancelBtn();

    /**
     * 点击砍价
     * */
    void clickBargainBtn();

    /**
     * 点击导航
     */
    void clickNavigationBtn();


    void clickInStore();
}
