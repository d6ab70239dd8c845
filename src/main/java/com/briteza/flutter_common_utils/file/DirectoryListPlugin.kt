/*
 * Answers one Flutter method call with a JSON array of document files whose extensions match the
 * requested type codes. onMethodCall stores the type list and result in fields and checks storage
 * permissions, plus all files access from Android R. When permissions are missing it asks the
 * system, and onRequestPermissionsResult later resumes from those stored fields. getLocalData then
 * runs a MediaStore query and a directory walk one after the other on the IO dispatcher, and
 * merges the two lists by path. Detaching from the engine cancels the coroutine scope.
 */
package com.briteza.flutter_common_utils.file

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.annotation.Keep
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.briteza.flutter_common_utils.BasePluginStrategy
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists local document files of the requested types, collected from MediaStore
 * and from a scan of external storage, and returns them to Flutter as JSON. It answers error 502
 * when a permission is refused and 503 for no activity.
 */
class DirectoryListPlugin : BasePluginStrategy(), CoroutineScope by MainScope() {

    /**
     * Overwritten on every onMethodCall and read again in onRequestPermissionsResult, so a
     * permission reply always uses the type list and result of the most recent call.
     */
    private lateinit var mTypeList: List<Int>
    private lateinit var mResult: MethodChannel.Result
    private val mGson = Gson()

    companion object {
        // Request code passed to requestPermissions; onRequestPermissionsResult acts only on
        // results that carry it.
        private const val PERMISSION_CODE = 200
    }

    override fun methodName(): String = "getDirectoryListByType"

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing "typeList" argument becomes an empty list, which makes the MediaStore query
        // return nothing.
        mTypeList = call.argument<List<Int>>("typeList") ?: listOf()

        mResult = result
        // With no activity the call ends at once with error 503, before any permission check or
        // dialog.
        val activity = mActivity ?: return result.error("503", "activity is null", null)
        val hasStoragePermission = ContextCompat.checkSelfPermission(
            activity, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED

        // Android 13 never grants write storage, so it is needed only below 13.
        val hasWritePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
            activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        if (hasStoragePermission && hasWritePermission) {
            // From Android R, read and write permissions are not enough; the call also needs all
            // files access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    getLocalData(mTypeList, result)
                } else {
                    // The dialog only opens the settings page, and the call is answered with
                    // error 502 until all files access is granted.
                    AlertDialog.Builder(activity).setTitle("请求所有文件访问").setMessage("确认将跳转设置页，请您勾选授予所有文件的管理权限")
                        .setPositiveButton("确定") { _, _ ->
                            val intent =
                                Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                            mActivity?.startActivity(intent)
                        }.setNegativeButton("取消") { dialog, _ ->
                            dialog.dismiss()
                        }.show()
                    result.error("502", "all files access denied", null)
                }
            } else {
                // Below R, the granted read and write permissions are enough to query and scan.
                getLocalData(mTypeList, result)
            }
        } else {
            // Here the result is left pending and is answered later from
            // onRequestPermissionsResult, once the user responds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    activity, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    else arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), PERMISSION_CODE
                )
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?
    ): Boolean {
        // Returns true only for this plugin's request code, marking the result as handled; any
        // other code is reported as not handled.
        if (requestCode == PERMISSION_CODE) {
            // An empty or null grant array also proceeds to load data. Any denied permission ends
            // the request with error 502.
            if (grantResults == null || grantResults.isEmpty() || grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                getLocalData(mTypeList, mResult)
            } else {
                mResult.error("502", "permission denied", null)
            }
            return true
        }
        return false
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onDetachedFromEngine(binding)
        // Cancelling the MainScope stops a running getLocalData coroutine, and its result is then
        // not sent.
        cancel()
    }

    private fun getLocalData(filterList: List<Int>, result: MethodChannel.Result) {
        // Runs on the main thread; each helper switches to IO, the query finishing before the scan
        // starts, and result.success is called back on the main thread.
        launch {
            val fileByMediaStore = getFileByMediaStore(filterList)
            val searchFile = getSearchFile(filterList)

            // Holds MediaStore paths for deduplication; because it is a list, each contains check
            // is a linear pass. For example, MediaStore /a.pdf plus scanned /a.pdf and /b.doc
            // merge to [/a.pdf from MediaStore, /b.doc].
            val mediaStorePaths = mutableListOf<String>()
            fileByMediaStore.forEach {
                mediaStorePaths.add(it.filePath)
            }
            // Merge in scanned files that MediaStore did not report
            val mergedList = fileByMediaStore.toMutableList()
            searchFile.forEach {
                if (!mediaStorePaths.contains(it.filePath)) {
                    mergedList.add(it)
                }
            }
            result.success(
                mGson.toJson(mergedList)
            )
        }
    }

    // 0 pdf 1 docx 2 doc 3 xls 4 xlsx
    // 0
    private val TYPE_PDF: String = "pdf"

    // 1
    private val TYPE_DOCX: String = "docx"

    // 2
    private val TYPE_DOC: String = "doc"

    // 3
    private val TYPE_XLS: String = "xls"

    // 4
    private val TYPE_XLSX: String = "xlsx"

    /**
     * Maps a type code to its extension without the dot, for example 3 to "xls"; a code outside 0
     * to 4 gives an empty string.
     */
    internal fun getFileType(type: Int): String {
        return when (type) {
            0 -> {
                TYPE_PDF
            }

            1 -> {
                TYPE_DOCX
            }

            2 -> {
                TYPE_DOC
            }

            3 -> {
                TYPE_XLS
            }

            4 -> {
                TYPE_XLSX
            }

            else -> ""
        }
    }


    private suspend fun getFileByMediaStore(filterList: List<Int>): MutableList<DirectoryBean> =
        withContext(
            Dispatchers.IO
        ) {
            val list = mutableListOf<DirectoryBean>()
            // No type asked gives no selection, which would match every file, so it lists none.
            if (filterList.isEmpty()) return@withContext list
            var cursor: Cursor? = null
            try {
                val uri = MediaStore.Files.getContentUri("external")
                val projection = arrayOf(
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_MODIFIED
                )
                // Joins one LIKE clause per code with OR. For example, [0, 3] gives "_data LIKE
                // '%.pdf' OR _data LIKE '%.xls'", since DATA is the _data column.
                val selection = StringBuilder()
                for (type in filterList) {
                    if (type == filterList[filterList.size - 1]) {
                        selection.append(MediaStore.Images.Media.DATA)
                            .append(" LIKE '%.${getFileType(type)}'")
                    } else {
                        selection.append(MediaStore.Images.Media.DATA)
                            .append(" LIKE '%.${getFileType(type)}'")
                            .append(" OR ")
                    }
                }
                // Rows are sorted ascending by DATE_MODIFIED, and reading from moveToLast
                // backwards with moveToPrevious yields the newest files first.
                cursor = mActivity!!.contentResolver?.query(
                    uri, projection, selection.toString(), null, MediaStore.Images.Media.DATE_MODIFIED
                )
                if (cursor?.moveToLast() == true) {
                    do {
                        val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                        val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                        val dateModified =
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                        // Zero-size rows are skipped. The name is the text after the last slash,
                        // so "/storage/emulated/0/Docs/a.pdf" gives "a.pdf".
                        if (size > 0) {
                            val name = path.substring(path.lastIndexOf("/") + 1, path.length)
                            // Size and date are stored as strings; the date here is MediaStore's
                            // DATE_MODIFIED, counted in seconds since the epoch.
                            list.add(
                                DirectoryBean(
                                    fileName = name, filePath = path, fileSize = size.toString(), date = dateModified.toString()
                                )
                            )
                            Log.e("ccc", "getFileByMediaStore name = $name")
                        }
                    } while (cursor.moveToPrevious())
                }
            } catch (e: Exception) {
                // Any failure is logged, and the rows collected before it are still returned.
                e.printStackTrace()
                Log.e("ccc", "getFileByMediaStore error = ${e.localizedMessage}")
            } finally {
                // Closes the cursor on both success and failure.
                cursor?.close()
            }
            list
        }

    private suspend fun getSearchFile(filterList: List<Int>): MutableList<DirectoryBean> =
        withContext(
            Dispatchers.IO
        ) {
            val list = mutableListOf<DirectoryBean>()
            try {
                val directories: LinkedList<File> = LinkedList<File>()
                val rootPath = Environment.getExternalStorageDirectory().absolutePath
                val rootDirectory = File(rootPath)
                rootDirectory.listFiles()?.forEach {
                    if (it.isDirectory) {
                        directories.add(it)
                    }
                }
                // Breadth-first walk over all directories below the storage root
                while (directories.isNotEmpty()) {
                    // Items leave the queue from the front and enter at the back. listFiles
                    // returns null for an unreadable directory, and the safe call then skips it.
                    val currentDirectory = directories.removeFirst()
                    if (currentDirectory.isDirectory) {
                        currentDirectory.listFiles()?.apply {
                            forEach {
                                if (it.isDirectory) {
                                    directories.add(it)
                                } else {
                                    // A file is added once for each matching type code. The
                                    // extension match is case-sensitive and includes the dot, so
                                    // "A.PDF" does not match and "x.docx" matches only code 1, not
                                    // ".doc".
                                    for (type in filterList) {
                                        if (it.name.endsWith(".${getFileType(type)}")) {
                                            Log.e("ccc", "searchFile name = ${it.name}")
                                            // Here the date comes from File.lastModified, which
                                            // counts milliseconds since the epoch.
                                            list.add(
                                                DirectoryBean(
                                                    fileName = it.name, filePath = it.absolutePath, fileSize = it.length().toString(), date = it.lastModified().toString()
                                                )
                                            )
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("ccc", "searchFile error = ${e.localizedMessage}")
            }
            list
        }

    @Keep
    data class DirectoryBean(
        var fileName: String = "",
        var filePath: String = "",
        var fileSize: String = "",
        var date: String
    )
}
