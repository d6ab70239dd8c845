/*
 * Opens a photo picker for up to maxCount images and answers with a JSON string listing the picked
 * paths. A call stores its Result in mResult and its count in mMaxCount. If permissions are
 * missing, open stops and waits for onRequestPermissionsResult, which calls open again with the
 * stored count. When the picker returns, onActivityResult builds Picture entries, compressing
 * large photos, and answers mResult once. Each answer clears mResult, so a callback that arrives
 * afterwards finds nothing to answer.
 */
package com.briteza.flutter_common_utils.album

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.briteza.easyphotos.EasyPhotos
import com.briteza.easyphotos.models.album.entity.Photo
import com.briteza.flutter_common_utils.BasePluginStrategy
import com.briteza.flutter_common_utils.util.CompressUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Handles "openAlbum": asks for storage permissions first, then answers the saved result when the
 * picker returns. It answers error 502 when a permission is refused and 503 for no activity.
 */
class OpenAlbumPlugin : BasePluginStrategy() {


    companion object {
        /**
         * These codes are compared with the codes passed to the activity and permission callbacks
         * that UtilsPlugin routes here.
         */
        private const val SELECTED_PICTURE_REQUEST_CODE = 200
        private const val DEFAULT_MAX_COUNT = 5
        private const val PERMISSION_CODE = 500
    }

    override fun methodName(): String {
        return "openAlbum"
    }

    /**
     * Pending answer from the last call; a new call replaces it even if the previous one has not
     * been answered.
     */
    private var mResult: MethodChannel.Result? = null

    /**
     * Kept so that the permission callback can reopen the picker with the count of the call that
     * triggered it.
     */
    private var mMaxCount: Int = DEFAULT_MAX_COUNT
    private val mGson = Gson()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A missing "maxCount" argument falls back to DEFAULT_MAX_COUNT, which is 5.
        val maxCount = call.argument<Int>("maxCount") ?: DEFAULT_MAX_COUNT
        mMaxCount = maxCount
        mResult = result
        open(maxCount)
    }

    private fun open(maxCount : Int) {
        if (mActivity == null) {
            mResult?.error("503", "activity is null", null)
            mResult = null
            return
        }
        val isHasReadPermission = ContextCompat.checkSelfPermission(mActivity!!,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        // Android 13 never grants write storage, so it is needed only below 13.
        val isHasWritePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(mActivity!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
        // Read and, below Android 13, write must both be granted; otherwise the picker opens later
        // from the permission callback.
        if (!isHasReadPermission || !isHasWritePermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    mActivity!!,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                    else arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    PERMISSION_CODE
                )
            }
            return
        }
        // The authority is the app's package name plus ".fileProvider"; for example, package "a.b"
        // gives "a.b.fileProvider".
        val provider: String = mActivity!!.packageName + ".fileProvider"
        EasyPhotos.createAlbum(mActivity!!, true)
            .setFileProviderAuthority(provider)
            .setCount(maxCount)
            .start(SELECTED_PICTURE_REQUEST_CODE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false. A cancelled pick carries no photos, so it answers an
        // empty list.
        if (requestCode == SELECTED_PICTURE_REQUEST_CODE) {
            val resultPhotos = if (Activity.RESULT_OK == resultCode) data?.getParcelableArrayListExtra<Photo>(EasyPhotos.RESULT_PHOTOS) else null
            // The answer needs both an activity, used as the compression context, and a pending
            // Result; without either, the method falls through to false.
            mActivity?.apply {
                if (mResult != null) {
                    val list = arrayListOf<Picture>()
                    resultPhotos?.forEach {
                        // Photos whose size is over 1024 * 1024 (1,048,576) are compressed. A
                        // photo of size 2,000,000 gets its compressPath from CompressUtil, while
                        // one of 500,000 uses its own path for both fields.
                        if (it.size > 1024 * 1024) {
                            val compressPath =
                                CompressUtil.compress(this, it.path, it.width, it.height)
                            // If compression yields no path, the original path fills compressPath,
                            // so the entry still has a path to send.
                            if (compressPath != null) {
                                list.add(Picture(it.isCamera, compressPath, it.path))
                            } else {
                                list.add(Picture(it.isCamera, it.path, it.path))
                            }
                        } else {
                            list.add(Picture(it.isCamera, it.path, it.path))
                        }
                    }
                    Log.e("ccc", "open album activity result")
                    // The list is empty when the pick was cancelled or the intent carried no photos.
                    mResult!!.success(
                        mGson.toJson(
                            AlbumResult(imagePaths = list)
                        )
                    )
                    // Cleared so that a repeated result for the same request code answers nothing
                    // more.
                    mResult = null
                    return true
                }
            }
        }
        return false
    }


    /**
     * 对权限处理的回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ): Boolean {
        when (requestCode) {
            PERMISSION_CODE -> {
                // 如果请求被取消，则结果数组为空
                val isGranted = grantResults != null && grantResults.isNotEmpty() &&
                    grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                if (isGranted) {
                    // Calls open again, which rechecks the permissions before it starts the
                    // picker.
                    open(mMaxCount)
                } else {
                    mResult?.error("502", "permission denied", null)
                    mResult = null
                }
                // PERMISSION_CODE is consumed whether granted or not.
                return true
            }
            else -> return false
        }
    }
}
