/*
 * Base for one channel method handler: UtilsPlugin forwards the engine and activity lifecycle
 * hooks, calls, and activity and permission results to it. The default hooks only keep mActivity
 * set while an activity is attached and clear it otherwise, and both result hooks answer false.
 * Subclasses must supply methodName, which selects the calls they receive, and onMethodCall.
 */
package com.briteza.flutter_common_utils

import android.app.Activity
import android.content.Intent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

abstract class BasePluginStrategy {
    /**
     * Readable by anyone but settable only by subclasses; null before attach and after any detach.
     */
    var mActivity: Activity? = null
        protected set

    open fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        mActivity = null
    }

    open fun onAttachedToActivity(binding: ActivityPluginBinding) {
        mActivity = binding.activity
    }

    open fun onDetachedFromActivityForConfigChanges() {
        mActivity = null
    }

    open fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        mActivity = binding.activity
    }

    open fun onDetachedFromActivity() {
        mActivity = null
    }

    abstract fun methodName(): String

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    abstract fun onMethodCall(call: MethodCall, result: MethodChannel.Result)

    open fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ): Boolean {
        return false
    }
}
