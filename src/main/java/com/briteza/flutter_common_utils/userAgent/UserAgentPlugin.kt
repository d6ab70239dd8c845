package com.briteza.flutter_common_utils.userAgent

import android.webkit.WebSettings
import com.briteza.flutter_common_utils.BasePluginStrategy
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Answers the web view's default user agent; with no activity attached the call is left
 * unanswered.
 */
class UserAgentPlugin : BasePluginStrategy() {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = mActivity ?: return
        result.success(WebSettings.getDefaultUserAgent(activity))
    }

    override fun methodName() = "getUserAgent"
}
