/*
 * A web view that turns JavaScript on, keeps link loads inside itself through a plain
 * WebViewClient, registers a JavascriptBridge under JAVASCRIPT_BRIDGE_NAME and serves the page's
 * file chooser. When the page asks for a file, the chrome client keeps the page's callback and
 * starts the chooser for a result on the hosting Activity. That Activity must pass its
 * onActivityResult on to this view, which answers the callback once.
 */
package com.briteza.flutter_common_webview.webview;

import static com.briteza.flutter_common_webview.webview.WebViewConstants.JAVASCRIPT_BRIDGE_NAME;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.REQUEST_CODE_FILE_CHOOSER;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * @Description: 页面WebView：开启JavaScript，链接在本控件内打开，注册JavascriptBridge，支持文件选择
 */
public class CustomWebView extends WebView {

    private ValueCallback<Uri[]> mFilePathCallback;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Kept until the result comes back through the Activity; a second chooser opened
                // before then replaces the first callback.
                mFilePathCallback = filePathCallback;
                ((Activity) getContext()).startActivityForResult(fileChooserParams.createIntent(),
                        REQUEST_CODE_FILE_CHOOSER);
                // Returning true means this view will answer the callback itself, later, in
                // onActivityResult.
                return true;
            }
        });
        addJavascriptInterface(new JavascriptBridge(context, this), JAVASCRIPT_BRIDGE_NAME);
    }

    /**
     * 文件选择的返回：选中的文件交给页面，取消时交给页面空值
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        mFilePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && uri != null ? new Uri[]{uri} : null);
        // Cleared so that a later result carrying the same request code finds no callback and is
        // ignored.
        mFilePathCallback = null;
    }
}
