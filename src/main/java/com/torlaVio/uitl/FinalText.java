package com.torlaVio.uitl;

/**
 * 全局共享的可变值
 */
public class FinalText {
    //当前打开的会话 ID
    public static String currentChatId = "";
}
