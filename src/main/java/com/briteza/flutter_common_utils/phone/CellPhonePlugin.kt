/*
 * Opens the dialer with the "phone" argument filled in and replies "1" once it starts, or "0" for
 * an empty number or no activity; ACTION_DIAL only shows the number and does not place the call.
 */
package com.briteza.flutter_common_utils.phone

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.briteza.flutter_common_utils.BasePluginStrategy
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CellPhonePlugin : BasePluginStrategy() {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val phoneNum: String? = call.argument("phone")
        if (TextUtils.isEmpty(phoneNum)) {
            result.success("0")
            return;
        }
        val intent = Intent();
        intent.action = Intent.ACTION_DIAL;
        // The number is joined unchanged into the tel: Uri.
        val data = Uri.parse("tel:" + phoneNum);
        intent.data = data;
        if (mActivity != null) {
            mActivity!!.startActivity(intent);
            result.success("1")
        } else {
            result.success("0")
        }
    }

    override fun methodName() = "callPhone"
}
