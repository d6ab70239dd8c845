/*
 * Routes calls on the "UtilsPlugin" channel to a fixed set of strategy objects and fans the engine
 * and activity lifecycle out to them. A call goes to every strategy whose methodName equals the
 * method. The last strategy matched is kept in mStrategy, and later activity and permission
 * results go only to it. Strategies have an activity to work with only after onAttachedToActivity,
 * since each keeps its own mActivity from these hooks.
 */
package com.briteza.flutter_common_utils

import android.content.Intent
import android.text.TextUtils
import com.briteza.flutter_common_utils.album.DeletePicturePlugin
import com.briteza.flutter_common_utils.album.OpenAlbumPlugin
import com.briteza.flutter_common_utils.album.TakePicturePlugin
import com.briteza.flutter_common_utils.file.DirectoryListPlugin
import com.briteza.flutter_common_utils.file.ShareFilePlugin
import com.briteza.flutter_common_utils.installApk.InstallPlugin
import com.briteza.flutter_common_utils.phone.CellPhonePlugin
import com.briteza.flutter_common_utils.proxy.ProxyPlugin
import com.briteza.flutter_common_utils.userAgent.UserAgentPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/** UtilsPlugin */
class UtilsPlugin : FlutterPlugin,
    MethodChannel.MethodCallHandler,
    ActivityAware,
    PluginRegistry.ActivityResultListener,
    PluginRegistry.RequestPermissionsResultListener {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Set by onMethodCall and left pointing at the last handler until another call matches, so a
     * result that arrives after a later call goes to the newer handler.
     */
    private var mStrategy: BasePluginStrategy? = null
    /**
     * Filled once in init; lookup scans it in this order.
     */
    private val mPluginList = ArrayList<BasePluginStrategy>()

    companion object {
        private const val CHANNEL_NAME = "UtilsPlugin"
    }

    /**
     * 所有插件初始化
     */
    init {
        mPluginList.add(InstallPlugin())
        mPluginList.add(ProxyPlugin())
        mPluginList.add(CellPhonePlugin())
        mPluginList.add(UserAgentPlugin())
        mPluginList.add(OpenAlbumPlugin())
        mPluginList.add(DeletePicturePlugin())
        mPluginList.add(TakePicturePlugin())
        mPluginList.add(DirectoryListPlugin())
        mPluginList.add(ShareFilePlugin())
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        //根据方法名，寻找对应插件处理
        var isProcessed = false
        // Every strategy is checked, because the loop does not stop at the first match.
        for (pluginHandler in mPluginList) {
            if (TextUtils.equals(call.method, pluginHandler.methodName())) {
                mStrategy = pluginHandler
                pluginHandler.onMethodCall(call, result)
                isProcessed = true
            }
        }
        // An unknown method answers notImplemented, and so does a null method name, since
        // TextUtils.equals returns false against any non-null name.
        if (!isProcessed)
            result.notImplemented()
    }

    /**
     * Strategies are told only after the channel stops dispatching, so no new call reaches one
     * while it clears its state.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        for (pluginHandler in mPluginList)
            pluginHandler.onDetachedFromEngine(binding)
    }

    /**
     * Activity周期
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Registering here lets this class receive the results, which it then hands to mStrategy.
        binding.addActivityResultListener(this)
        binding.addRequestPermissionsResultListener(this)
        for (pluginHandler in mPluginList)
            pluginHandler.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // mStrategy is also in mPluginList, so it gets this call twice; with the base hooks the
        // second call only sets mActivity to null again.
        mStrategy?.onDetachedFromActivityForConfigChanges()
        for (pluginHandler in mPluginList)
            pluginHandler.onDetachedFromActivityForConfigChanges()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Registered again because the new binding belongs to the recreated activity.
        binding.addActivityResultListener(this)
        binding.addRequestPermissionsResultListener(this)
        for (pluginHandler in mPluginList)
            pluginHandler.onReattachedToActivityForConfigChanges(binding)
    }

    /**
     * Only the strategies are told; mStrategy keeps its reference.
     */
    override fun onDetachedFromActivity() {
        for (pluginHandler in mPluginList)
            pluginHandler.onDetachedFromActivity()
    }

    /**
     * Returns true whatever mStrategy returns, and also when no strategy has run yet.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        mStrategy?.onActivityResult(requestCode, resultCode, data)
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Kotlin's non-null arrays pass unchanged into the strategy's nullable parameters.
        mStrategy?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        return true
    }
}
