/*
 * Shared strings for the JavaScript bridge: the log tag, the page-side bridge name, and the
 * bridgeName values that JsDispatch switches on.
 */
package com.briteza.flutter_common_webview.webview;

/**
 * @describe:webview常量
 */
public class WebViewConstants {

    public static final String WEBVIEW_TAG = "JsWebview";

    /**
     * 页面调用JavascriptBridge的名称，如 window.JsBridge.closeWeb(json)
     */
    public static final String JAVASCRIPT_BRIDGE_NAME = "JsBridge";

    /**
     * js交互
     */
    public static final String BRIDGET_NAME_CLOSE_WEB = "closeWeb";
    /**
     * Each value must match the bridgeName the page sends, and JsDispatch uses these as case
     * labels, so they must stay compile-time constants.
     */
    public static final String BRIDGET_NAME_CLOSE_PAYMENT_WEB = "closePaymentWeb";
    public static final String BRIDGE_NAME_EXIT_LOGIN = "exitLogin";
    public static final String BRIDGET_NAME_OPEN_FINANCE_APP = "openFinanceApp";
}
