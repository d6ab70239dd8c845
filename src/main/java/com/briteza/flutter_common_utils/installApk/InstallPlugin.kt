/*
 * Opens the system installer on the APK named by the "filePath" argument and replies "200" once
 * that activity has started. installApk sends its own error through the same Result and returns
 * false, so onMethodCall sends success only when no error was sent: 500 for an empty path, 501 for
 * a missing file, 503 for no activity.
 */
package com.briteza.flutter_common_utils.installApk

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import com.briteza.flutter_common_utils.BasePluginStrategy
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class InstallPlugin : BasePluginStrategy() {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val path: String? = call.argument("filePath")
        if(TextUtils.isEmpty(path)) {
            Log.e("ccc", "path is empty")
            result.error("500", "apk path is empty!", null)
            return
        }
        // The Result gets exactly one answer: an error inside installApk or this success.
        if(installApk(path!!, result)) result.success("200")
    }

    private fun installApk(apkPath: String, result: MethodChannel.Result): Boolean {
        val apkFile = File(apkPath)
        if(!apkFile.exists()){
            result.error("501", "apk file is not exists!", null)
            return false
        }
        val install = Intent(Intent.ACTION_VIEW)
        install.addCategory(Intent.CATEGORY_DEFAULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){//安卓7.0（24）及以上需要使用FileProvider生成URI
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if(mActivity != null){
                // The authority packageName + ".fileProvider" must match a provider that the app
                // declares.
                install.setDataAndType(FileProvider.getUriForFile(
                mActivity!!,
                mActivity!!.packageName + ".fileProvider",
                apkFile), "application/vnd.android.package-archive")
            }else{
                result.error("503", "activity is null", null)
                return false
            }
        }else{
            // Android7.0以下直接使用Uri.fromFile()创建URI
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // This second check also covers the branch below N, which does not test the activity.
        if(mActivity != null) mActivity!!.startActivity(install) else {
            result.error("503", "activity is null", null)
            return false
        }

        return true
    }

    override fun methodName()  = "installApk"
}
