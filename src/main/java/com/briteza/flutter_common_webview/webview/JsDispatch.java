/*
 * Maps a parsed bridge message to a native action by its bridgeName. Either close name finishes
 * the hosting Activity. openFinanceApp launches a deep link, with a toast and a download-page
 * fallback. Every other name is ignored by the default branch.
 */
package com.briteza.flutter_common_webview.webview;

import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.REQUEST_CODE_OPEN_FINANCE_APP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * @Description: Javascript分发
 */
public class JsDispatch {

    private Context mContext;
    private WebView mWebView;

    public JsDispatch(Context context, WebView mWebView) {
        this.mContext = context;
        this.mWebView = mWebView;
    }

    /**
     * A switch on a null String throws, so null beans and empty names are turned away before it.
     */
    void parseJavaScript(final JsBridgeBean jsBridgeBean) {
        if (jsBridgeBean == null || TextUtils.isEmpty(jsBridgeBean.getBridgeName())) {
            return;
        }
        switch (jsBridgeBean.getBridgeName()) {
            case WebViewConstants.BRIDGET_NAME_CLOSE_WEB:
            case WebViewConstants.BRIDGET_NAME_CLOSE_PAYMENT_WEB:
                Activity mActivity = null;
                // A context that is not an Activity cannot be finished, so the message is dropped
                // without effect.
                if (mContext instanceof Activity) {
                    mActivity = (Activity) mContext;
                }
                if (mActivity == null) {
                    return;
                }
                mActivity.finish();
                break;
            case WebViewConstants.BRIDGET_NAME_OPEN_FINANCE_APP:
                openFinanceApp(jsBridgeBean);
                break;
            default:
                break;
        }
    }

    /**
     * optString turns a missing key into an empty string, so an absent name skips the toast.
     * Example: data {url: a scheme link, name: "Install first", downUrl: a web page} first tries
     * the link. If no app takes it, the code shows "Install first" and opens downUrl.
     * REQUEST_CODE_OPEN_FINANCE_APP lets X5WebViewActivity reload the page on return.
     */
    void openFinanceApp(JsBridgeBean jsBridgeBean) {
        // bridgeName：openFinanceApp
        // data：{url-深度链接地址,name-未安装应用提示语,downUrl-下载地址}

        // 获取data
        JSONObject dataJson = jsBridgeBean.getData();
        if (dataJson == null) return;
        String url = dataJson.optString("url");
        String name = dataJson.optString("name");
        String downUrl = dataJson.optString("downUrl");
        try {
            // 打开第三方APP
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_OPEN_FINANCE_APP);
        } catch (Exception e) {
            // 提示信息
            if (!TextUtils.isEmpty(name)) {
                Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
            }
            try {
                // 打开下载页面
                Uri uri = Uri.parse(downUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ((Activity) mContext).startActivity(intent);
            } catch (Exception ex) {
                // Reached when the download page cannot be launched either, after the name toast
                // may already have been shown.
                Toast.makeText(mContext, "打开下载页面失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
