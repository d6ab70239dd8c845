package com.briteza.flutter_common_utils.util

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import androidx.core.content.FileProvider

import java.io.File

object UriUtil {
    /**
     * 获取文件的Uri
     */
    fun getUriForFile(context: Context?, file: File?): Uri {
        // Null arguments throw NullPointerException instead of yielding a Uri.
        if (context == null || file == null) {
            throw NullPointerException()
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                context.packageName + ".fileProvider", file
            )
        } else {
            Uri.fromFile(file)
        }
    }

    /**
     * Schemes other than content and file, such as http, give null.
     */
    fun getFilePathByUri(context: Context, uri: Uri): String? {
        var path: String? = null
        // 以 content:// 开头的
        if (ContentResolver.SCHEME_CONTENT.equals(
                uri.scheme,
                ignoreCase = true
            )
        ) {
            path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getRealPathFromUriAboveApi19(context, uri)
            } else {
                getRealPathFromUriBelowAPI19(context, uri)
            }
        } else if (ContentResolver.SCHEME_FILE.equals(
                uri.scheme,
                ignoreCase = true
            )
        ) {
            path = uri.path
        }
        return path
    }

    /**
     * 适配api19以上,根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun getRealPathFromUriAboveApi19(
        context: Context,
        uri: Uri
    ): String? {
        var filePath: String? = null
        // Document Uris carry a provider-specific document id, which is parsed below according to
        // the Uri's authority.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            val documentId = DocumentsContract.getDocumentId(uri)
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                val docType = documentId.split(":")[0]
                val id = documentId.split(":")[1]
                // Images.Media._ID is the shared _id column, so the same selection works for the
                // video and audio collections. Any other docType leaves mediaUri null, and the
                // lookup then returns null.
                val selection = MediaStore.Images.Media._ID + "=?"
                val selectionArgs = arrayOf(id)
                var mediaUri: Uri? = null
                if ("image" == docType) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == docType) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == docType) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                filePath = getDataColumn(context, mediaUri, selection, selectionArgs)
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                // A numeric document ID is appended to the public downloads URI. Newer systems give
                // IDs such as "msf:42", which have no such row, so the path is null.
                val contentUri = documentId.toLongOrNull()?.let {
                    ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it)
                }
                filePath = getDataColumn(context, contentUri, null, null)
            } else if (isExternalStorageDocument(uri)) {
                val split =
                    documentId.split(":").toTypedArray()
                // Only the primary volume is mapped: "primary:DCIM/a.jpg" becomes the external
                // storage root plus "/DCIM/a.jpg". Ids on other volumes leave the path null.
                if ("primary".equals(
                        split[0],
                        ignoreCase = true
                    )
                ) {
                    filePath =
                        Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(
                uri.scheme,
                ignoreCase = true
            )
        ) {
            // Content Uris that are not document Uris are queried for _data as they are.
            filePath = getDataColumn(context, uri, null, null)
        } else if (ContentResolver.SCHEME_FILE == uri.scheme) {
            // 如果是 file 类型的Uri,直接获取图片对应的路径
            filePath = uri.path
        }
        return filePath
    }

    private fun getRealPathFromUriBelowAPI19(
        context: Context,
        uri: Uri
    ): String? {
        // Before KitKat there are no document Uris, so the Uri is queried directly.
        return getDataColumn(context, uri, null, null)
    }

    /**
     * 获取数据库表中的 _data 列，返回Uri对应的文件路径
     *
     * @return 文件路径
     */
    private fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var path: String? = null
        val projection =
            arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        try {
            // A null Uri returns null at once; the finally block still runs but has no cursor to
            // close.
            if (uri == null) return path
            cursor = context.contentResolver.query(
                uri,
                projection,
                selection,
                selectionArgs,
                null
            )
            // Only the first row is read. An empty or null cursor leaves the path null, and a
            // failed query or a missing column is caught, logged and also gives null.
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(projection[0])
                path = cursor.getString(columnIndex)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            cursor?.close()
        }
        return path
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is MediaProvider
     */
    private fun isMediaDocument(uri: Uri): Boolean {
        // Authority checks are exact string matches against the system document providers'
        // authorities.
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is ExternalStorageProvider
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is DownloadsProvider
     */
    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }
}
