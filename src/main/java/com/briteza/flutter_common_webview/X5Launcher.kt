package com.briteza.flutter_common_webview

import android.app.Activity
import com.briteza.flutter_common_webview.webview.X5Builder

/**
 * Entry to the X5 loader: X5Launcher.with(activity).url(url).type(type).start().
 */
object X5Launcher {
    fun with(activity: Activity) = X5Builder(activity)
}
