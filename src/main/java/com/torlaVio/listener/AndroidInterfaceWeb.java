/*
 * Lets JavaScript in an AgentWeb page trigger native actions: the page calls invoke_native with an
 * operation name, and the name is forwarded to the callback given at construction. Only the exact,
 * case-sensitive names "callPhone" and "inviteDriver" act. An empty, null or unknown name, or a
 * null callback, does nothing.
 */
package com.torlaVio.listener;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

/**
 * ================================================
 * WEBjsinterface
 * <p>
 * <p>
 * <p>
 * ================================================
 */

public class AndroidInterfaceWeb {

    private AgentWeb agent;
    private WebJsInterfaceCallback interfaceCallback;

    public AndroidInterfaceWeb(AgentWeb agent, WebJsInterfaceCallback interfaceCallback) {
        this.agent = agent;
        this.interfaceCallback = interfaceCallback;
    }

    /**
     * The annotation makes this method callable from page scripts once the object is added to the
     * WebView as a JavaScript interface. Such calls arrive on a WebView background thread, so
     * callbacks that touch views must switch to the main thread.
     */
    @JavascriptInterface
    public void invoke_native(String operation) {

        if (!TextUtils.isEmpty(operation)) {
            switch (operation) {
                case "callPhone":
                    if (interfaceCallback != null) {
                        interfaceCallback.callPhone();
                    }
                    break;
                case "inviteDriver":
                    if (interfaceCallback != null) {
                        interfaceCallback.inviteDriver();
                    }
                    break;
            }

        }
    }

    public interface WebJsInterfaceCallback {
        void callPhone();

        void inviteDriver();
    }
}
