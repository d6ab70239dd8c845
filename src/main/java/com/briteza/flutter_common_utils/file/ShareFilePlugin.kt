package com.briteza.flutter_common_utils.file

import android.content.Intent
import android.text.TextUtils
import com.briteza.flutter_common_utils.BasePluginStrategy
import com.briteza.flutter_common_utils.util.UriUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Opens the system share sheet for the file at "filePath". It answers true once the sheet is
 * started, false for an empty path, a missing file or no activity.
 */
class ShareFilePlugin : BasePluginStrategy() {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val path: String? = call.argument("filePath")
        val file = File(path ?: "")
        if (TextUtils.isEmpty(path) || !file.exists() || mActivity == null) {
            result.success(false)
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_STREAM, UriUtil.getUriForFile(mActivity, file))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        mActivity!!.startActivity(Intent.createChooser(intent, null))
        result.success(true)
    }

    override fun methodName() = "shareFile"
}
