/*
 * Answers each channel call with the JVM proxy system properties joined as "host:port".
 */
package com.briteza.flutter_common_utils.proxy

import com.briteza.flutter_common_utils.BasePluginStrategy

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ProxyPlugin : BasePluginStrategy() {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.success(getProxy())
    }

    private fun getProxy(): String {
        val host = System.getProperty("http.proxyHost", "")
        val port = System.getProperty("http.proxyPort", "")
        // Unset properties default to empty strings, so with no proxy configured the reply is just
        // ":".
        return "$host:$port"
    }

    override fun methodName(): String {
        return "getProxy"
    }
}
