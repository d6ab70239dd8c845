/*
 * Fluent launcher that opens either X5WebViewActivity to load a URL or X5TbsReadFileActivity to
 * preview a file, chosen by type. Set url and type, then call start. Both screens are started for
 * result with OPEN_REQUEST_CODE, so the caller sees 500 in its onActivityResult.
 */
package com.briteza.flutter_common_webview.webview;

import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.OPEN_REQUEST_CODE;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.TYPE_LOAD_WEB;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.TYPE_OPEN_FILE;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.URL_KEY;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.URL_TYPE;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * X5加载器<br>
 *     支持加载URL和打开文件
 */
public class X5Builder {

    /**
     * Held weakly so a builder that outlives its activity does not keep it alive; start then
     * returns without doing anything.
     */
    private final WeakReference<Activity> mActivity;

    private String url = "";
    /**
     * Defaults to file preview, so calling start with only url set opens the file viewer.
     */
    private String type = TYPE_OPEN_FILE;

    public X5Builder(Activity activity) {
        this.mActivity = new WeakReference<>(activity);
    }

    /**
     * 设置URL
     * @param url url
     * @return X5Builder
     */
    public X5Builder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置类型
     * @param type type
     * @return X5Builder
     */
    public X5Builder type(String type) {
        this.type = type;
        return this;
    }

    /**
     * 开始加载
     */
    public void start() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        // TextUtils.equals accepts null, so a null type falls through to the unknown-type toast.
        // Example: type("0") loads a web page, type("1") opens a file, and any other value shows
        // the toast.
        if (TextUtils.equals(type, TYPE_LOAD_WEB)) {
            // 加载链接
            Intent intent = new Intent(activity, X5WebViewActivity.class);
            intent.putExtra(URL_KEY, url);
            intent.putExtra(URL_TYPE, type);
            activity.startActivityForResult(intent, OPEN_REQUEST_CODE);
        } else if (TextUtils.equals(type, TYPE_OPEN_FILE)) {
            // 打开文件
            Intent intent = new Intent(activity, X5TbsReadFileActivity.class);
            intent.putExtra(URL_KEY, url);
            activity.startActivityForResult(intent, OPEN_REQUEST_CODE);
        } else {
            Toast.makeText(activity, "未知类型", Toast.LENGTH_SHORT).show();
        }

    }
}
