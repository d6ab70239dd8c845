/*
 * Hosts a CustomWebView that loads the URL passed in the URL_KEY extra. Results for the two
 * app-launch request codes reload the page on RESULT_OK and go no further, while all other results
 * go to the WebView. finish always reports RESULT_OK to whoever started this screen.
 */
package com.briteza.flutter_common_webview.webview;

import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.URL_KEY;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briteza.flutter_common_webview.R;

public class X5WebViewActivity extends AppCompatActivity {
    /**
     * WebView控件
     */
    private CustomWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_x5);

        // 初始化WebView
        mWebView = findViewById(R.id.webview);

        // 获取传递过来的参数
        initParams();
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(URL_KEY);
        mWebView.loadUrl(url);
    }

    /**
     * startActivityForResult跳转页面的Callback
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 39 and 40 are the codes that JavascriptBridge.openApp and JsDispatch.openFinanceApp
        // launch with. Returning early keeps them away from the WebView's own handler.
        if (requestCode == X5WebViewConstants.REQUEST_CODE_OPEN_UQT_APP
                || requestCode == X5WebViewConstants.REQUEST_CODE_OPEN_FINANCE_APP) {
            // 打开其他app的返回
            if (resultCode == Activity.RESULT_OK) {
                // 重新加载
                mWebView.reload();
            }
            return;
        }
        // All other request codes are passed on unchanged.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 结束页面
     */
    @Override
    public void finish() {
        // Set before super.finish so the result is delivered. X5Builder's caller gets RESULT_OK
        // with OPEN_REQUEST_CODE, also when the page asks JsDispatch to close while it holds this
        // activity.
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
