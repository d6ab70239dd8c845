/*
 * Handles "deletePicture": it looks up the image row whose file path equals the given path and
 * deletes that row through the content resolver, or deletes the file itself when no row matches.
 * The work runs in a coroutine on this object's MainScope, which onDetachedFromEngine cancels. The
 * answer is sent from inside that coroutine.
 */
package com.briteza.flutter_common_utils.album

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.briteza.flutter_common_utils.BasePluginStrategy
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DeletePicturePlugin :
    BasePluginStrategy(),
    CoroutineScope by MainScope() {
    override fun methodName(): String {
        return "deletePicture"
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing "deletePath" argument becomes an empty string, which deletePicture answers
        // with false.
        deletePicture(call.argument<String>("deletePath") ?: "", result)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onDetachedFromEngine(binding)
        // Cancelling the scope cancels any coroutines started by deletePicture that are still
        // pending.
        this.cancel()
    }


    /**
     * Answers true once the MediaStore row or the file is removed, and false when nothing was
     * removed or the system refused it.
     */
    private fun deletePicture(path: String, result: MethodChannel.Result) {
        if (TextUtils.isEmpty(path)) return result.success(false)
        if (mActivity == null) return result.success(false)
        launch {
            var deleted = false
            val resolver: ContentResolver = mActivity!!.contentResolver
            // Matches the DATA column exactly; for example, "/sdcard/DCIM/a.jpg" finds its row id,
            // say 42, which becomes EXTERNAL_CONTENT_URI with /42 appended.
            val cursor: Cursor? = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=?",
                arrayOf(path),
                null
            )
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    val id = cursor.getLong(0)
                    val contentUri: Uri =
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    // delete returns the number of rows removed, so true means at least one row
                    // went.
                    deleted = resolver.delete(contentUri, null, null) > 0
                } else {
                    // With no matching row the file is deleted directly.
                    val file = File(path)
                    deleted = file.delete()
                }
            } catch (e: SecurityException) {
                // Scoped storage refuses to delete a row that another app owns.
                e.printStackTrace()
            } finally {
                // Closed in finally, so the cursor is released on both paths and also when a
                // SecurityException is caught.
                cursor?.close()
            }
            result.success(deleted)
        }
    }
}
