/*
 * Bridges the "CommonWebView" method channel to a web view launcher backed by the X5 engine of
 * QbSdk. Attaching to the engine registers the handler and starts X5 initialization, whose view
 * callback sets the shared X5INIT flag. Attaching to an activity stores its binding and registers
 * for activity results. An "open" call needs that activity: it launches the page and keeps the
 * channel result so onActivityResult can answer it later. While X5 is not ready, only type "0" is
 * launched, on the system web view.
 */
package com.briteza.flutter_common_webview

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.briteza.flutter_common_webview.webview.X5WebViewConstants

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsListener

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class FlutterCommonWebViewPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {

    companion object {
        private const val PLUGIN_NAME = "CommonWebView"
        private const val METHOD_OPEN_FILE = "open"
        private const val ARGUMENT_URL = "url"
        private const val ARGUMENT_SYSTEM_WEBVIEW = "isSystem"
        private const val ARGUMENT_URL_TYPE = "type"
        /**
         * Written from the X5 init callback and read on every "open" call. Because it sits in the
         * companion object, all instances of the plugin share it.
         */
        internal var X5INIT = false
    }

    private lateinit var channel: MethodChannel
    private var mActivityBinding: ActivityPluginBinding? = null
    /**
     * Holds the pending reply of the last launched "open" call; a later launch replaces it.
     */
    private var mResult: MethodChannel.Result? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, PLUGIN_NAME)
        channel.setMethodCallHandler(this)
        init(flutterPluginBinding)
        Log.d("X5WebView", "version 44213-3")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == METHOD_OPEN_FILE) {
            // Either argument is null if the Dart side omits it; both are passed to the launcher
            // as they are.
            val url = call.argument<String>(ARGUMENT_URL)
            val type = call.argument<String>(ARGUMENT_URL_TYPE)
            // Without an attached activity the call is answered with an error.
            mActivityBinding?.activity?.let { activity ->
                if (X5INIT) {
                    X5Launcher.with(activity)
                        .url(url)
                        .type(type)
                        .start()
                    // This result is answered in onActivityResult, only for OPEN_REQUEST_CODE with
                    // RESULT_OK.
                    mResult = result
                } else {
                    // X5 内核尚未就绪时，类型 "0" 回退到系统 WebView
                    if (type == "0") {
                        // forceSysWebView switches QbSdk to the system web view before launching,
                        // so the page opens without the X5 core.
                        QbSdk.forceSysWebView()
                        X5Launcher.with(activity)
                            .url(url)
                            .type(type)
                            .start()
                        mResult = result
                    } else {
                        result.error("-1", "正在加载中，请稍后再试", null)
                    }
                    // The toast appears whenever X5 is not ready, including when the type "0"
                    // fallback did launch.
                    Toast.makeText(activity, "正在加载中，请稍后再试", Toast.LENGTH_SHORT).show()
                }
            } ?: result.error("-1", "activity is null", null)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the X5 environment and TBS listener set up in init stay in
        // place.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivityBinding = binding
        // Registering here lets onActivityResult see the result of the launched page.
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // The binding is dropped during a configuration change. "open" calls in that window get
        // the activity-null error until onReattachedToActivityForConfigChanges stores the new
        // binding.
        mActivityBinding?.removeActivityResultListener(this)
        mActivityBinding = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        mActivityBinding = binding
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        mActivityBinding?.removeActivityResultListener(this)
        mActivityBinding = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Log.e("X5WebView", "onActivityResult")
        if (requestCode == X5WebViewConstants.OPEN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mResult?.success(true)
        }
        // Returning false leaves the result unconsumed, so other listeners on the binding still
        // receive it.
        return false
    }

    private fun init(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Lets the X5 core download over networks other than Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true)
        val cb = object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                Log.d("X5WebView", "onCoreInitFinished")
            }

            override fun onViewInitFinished(inited: Boolean) {
                Log.d("X5WebView", "onViewInitFinished $inited")
                // A false value keeps later "open" calls on the not-ready path.
                X5INIT = inited
            }
        }
        QbSdk.initX5Environment(flutterPluginBinding.applicationContext, cb)
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(i: Int) {
                Log.d("X5WebView", "onDownloadFinish $i")
            }


            override fun onInstallFinish(i: Int) {
                Log.d("X5WebView", "onInstallFinish")
            }

            override fun onDownloadProgress(i: Int) {

            }
        })

        // When TbsDownloader reports that a core download is needed for DOWNLOAD_OVERSEA_TBS, the
        // download is started right away with the application context.
        if (TbsDownloader.needDownload(
                flutterPluginBinding.applicationContext,
                TbsDownloader.DOWNLOAD_OVERSEA_TBS
            )
        ) {
            TbsDownloader.startDownload(flutterPluginBinding.applicationContext)
        }
    }
}
