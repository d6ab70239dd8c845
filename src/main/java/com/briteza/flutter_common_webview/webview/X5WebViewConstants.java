/*
 * Intent extra keys, type values and request codes shared by X5Builder, the two viewer activities
 * and the JavaScript bridge.
 */
package com.briteza.flutter_common_webview.webview;

/**
 * 常量
 */
public class X5WebViewConstants {
    /**
     * Log tag used by X5TbsReadFileActivity.
     */
    public static final String TAG = "X5WebView";

    /**
     * 权限请求
     */
    public static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Extra key for the URL or file path that X5Builder sets and both viewer activities read.
     */
    public static final String URL_KEY = "URL_KEY";
    public static final String URL_TYPE = "URL_TYPE";
    /**
     * 加载链接
     */
    public static final String TYPE_LOAD_WEB = "0";
    /**
     * 打开文件
     */
    public static final String TYPE_OPEN_FILE = "1";

    /**
     * 打开uqt深度链接App的返回值
     */
    public static final int REQUEST_CODE_OPEN_UQT_APP = 39;
    /**
     * 打开第三方App返回值
     */
    public static final int REQUEST_CODE_OPEN_FINANCE_APP = 40;
    /**
     * 页面文件选择返回值
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 41;

    /**
     * Used by X5Builder for both viewer screens. Codes 39 and 40 must stay distinct from it, since
     * X5WebViewActivity tells results apart only by request code.
     */
    public static final int OPEN_REQUEST_CODE = 500;
}
