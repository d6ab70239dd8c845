/*
 * Turns a file into a Uri that another app can open: a FileProvider content Uri on Android 7.0 and
 * later, a plain file Uri before that.
 */
package com.briteza.flutter_common_webview.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {

    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The manifest must declare a FileProvider with exactly this authority, so package a.b
            // needs a.b.fileProvider; otherwise FileProvider.getUriForFile throws
            // IllegalArgumentException.
            String authority = context.getPackageName() + ".fileProvider";
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

}
