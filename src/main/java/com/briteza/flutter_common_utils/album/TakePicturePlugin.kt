/*
 * Takes a photo with the system camera app for a Dart caller and replies with JSON holding a
 * compressed path and the original path. onMethodCall stores the Result and calls takePicture,
 * which opens the camera at once or, after a permission request, through
 * onRequestPermissionsResult. toAndroidCamera picks where the photo goes: a new MediaStore row
 * above P, otherwise a temp file from createCameraTempImageFile. onActivityResult reads whichever
 * of mPhotoUri or mTempImageFile is set, measures the image, compresses it and clears that state.
 */
package com.briteza.flutter_common_utils.album

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.briteza.flutter_common_utils.BasePluginStrategy
import com.briteza.flutter_common_utils.util.CompressUtil
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException

/**
 * Handles "takePicture": checks permissions, opens the camera, and answers Dart later in
 * onActivityResult with a JSON Picture. Only one call can be pending at a time. It answers error
 * 502 when a permission is refused, 503 for no activity and 504 when the camera is cancelled.
 */
class TakePicturePlugin : BasePluginStrategy() {
    /**
     * Kept across the permission and camera callbacks until a final reply; each reply sets it to
     * null, and onActivityResult ignores results once it is null.
     */
    private var mResult: MethodChannel.Result? = null
    private val mGson = Gson()
    /**
     * Set only above P; when non-null, onActivityResult reads the photo's path and size from the
     * MediaStore instead of decoding the temp file.
     */
    private var mPhotoUri: Uri? = null
    /**
     * Temp File for camera
     */
    private var mTempImageFile: File? = null
    /**
     * Overwrites any Result still stored from an earlier call.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        mResult = result
        takePicture()
    }

    private fun takePicture(){
        // Checked before the permissions, so a missing activity gets the 503 reply even when
        // permissions are also missing.
        if (mActivity == null) {
            mResult?.error("503", "activity is null", null)
            mResult = null
            return
        }
        mActivity?.let {
            val readPermission = ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
            // Android 13 never grants write storage, so it is needed only below 13.
            val writePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
            val cameraPermission = ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED

            // If any one of them is missing, all of them are requested. The camera then opens
            // from onRequestPermissionsResult.
            if (readPermission && writePermission && cameraPermission){
                toAndroidCamera()
            }else{
                // Runtime requests exist only from M; below it nothing is requested here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On 13 and above the write permission is left out, matching the check above;
                    // onRequestPermissionsResult needs every listed permission granted.
                    ActivityCompat.requestPermissions(it,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), PERMISSION_CODE)
                }
            }

        }

    }

    private fun toAndroidCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        mActivity?.let {
            // Above Android P the photo is saved through the MediaStore
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // No columns are set here; the camera app writes the image into the Uri that the
                // insert returns.
                val contentValues = ContentValues()
                // Check whether the external storage is mounted
                mPhotoUri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // Apply the Media Store URL
                    it.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                } else {
                    // Used only when external storage is not mounted.
                    it.contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, contentValues)
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
                // Lets the camera app write into the MediaStore Uri.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                it.startActivityForResult(intent, TAKE_PICTURE_REQUEST_CODE)
                // Returning here skips the temp-file branch, so this capture is read back through
                // mPhotoUri.
                return
            }
            createCameraTempImageFile(it)
            if (mTempImageFile != null && mTempImageFile!!.exists()) {
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(it, it.packageName + ".fileProvider", mTempImageFile!!)
                } else {
                    uri = Uri.fromFile(mTempImageFile)
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                it.startActivityForResult(intent, TAKE_PICTURE_REQUEST_CODE)
            } else {
                // No camera is launched in this case.
                Toast.makeText(it, "图片错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Create a file to save camera photos
     * @param activity current activity
     */
    private fun createCameraTempImageFile(activity: Activity) {
        // First try the external pictures folder, then fall back to the app's other folders
        var parentFile: File? = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (parentFile == null) {
            parentFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator)
        }
        // Fallbacks in order: the app's external files root, then filesDir, then a fixed cache
        // path under /data/data/<package>.
        if (!parentFile.exists() || !parentFile.isDirectory) {
            if (!parentFile.mkdirs()) {
                parentFile = activity.getExternalFilesDir(null)
                if (parentFile != null && !parentFile.exists()) {
                    parentFile = activity.filesDir
                    if (!parentFile!!.exists()) {
                        parentFile = File(File.separator + "data" + File.separator + "data"
                                + File.separator + activity.packageName + File.separator + "cache"
                                + File.separator)
                        if (!parentFile.exists()) {
                            parentFile.mkdirs()
                        }
                    }
                }
            }
        }
        //Create a file for the photo path
        try {
            // createTempFile puts a random part between the prefix and suffix, e.g. IMG12345.jpg,
            // and creates the empty file, which is why toAndroidCamera can check exists(); a null
            // directory makes it use the system temp folder.
            mTempImageFile = File.createTempFile("IMG", ".jpg", parentFile)
        } catch (e: IOException) {
            // A null file makes toAndroidCamera show the toast instead of opening the camera.
            mTempImageFile = null
            e.printStackTrace()
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?): Boolean {
        if (requestCode == PERMISSION_CODE) {
            // A null or empty grantResults, from a dismissed or refused request, counts as denied.
            // Returning true marks the request code as handled.
            val isPermissionOk = grantResults != null && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if(isPermissionOk){
                // Re-entering takePicture checks all permissions again before opening the camera.
                takePicture()
            } else {
                mResult?.error("502", "permission denied", null)
                mResult = null
            }
            return true
        }
        // Other request codes are left for other handlers.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only a capture started here, with a Dart call still waiting, is answered.
        if (requestCode != TAKE_PICTURE_REQUEST_CODE || mResult == null) return false
        if (resultCode != Activity.RESULT_OK) {
            mResult!!.error("504", "camera cancelled", null)
            mResult = null
            return false
        }


        // Defaults used when no source is set or the cursor has no row: an empty path and 0 by 0.
        var path = ""
        var width = 0
        var height = 0
        mActivity?.let {
            if (mPhotoUri != null) {
                val cursor = it.contentResolver.query(mPhotoUri!!, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA))
                    width = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns.WIDTH))
                    height = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns.HEIGHT))
                }
                cursor?.close()
                // Cleared so the next capture does not reuse this row.
                mPhotoUri = null
            } else if (mTempImageFile != null) {
                val options = BitmapFactory.Options()
                // inJustDecodeBounds fills only outWidth and outHeight without loading pixels; for
                // an unreadable file both stay -1.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(mTempImageFile!!.absolutePath, options)
                path = mTempImageFile!!.absolutePath
                width = options.outWidth
                height = options.outHeight
                mTempImageFile = null
            }
            // When compress returns null, the original path fills both path fields of Picture.
            val compressPath = CompressUtil.compress(it, path, width, height)
            if (compressPath != null) {
                mResult!!.success(mGson.toJson(Picture(true, compressPath, path)))
            } else {
                mResult!!.success(mGson.toJson(Picture(true, path, path)))
            }

            mResult = null
        }

        // The reply has already been sent; the return value comes from the base class.
        return super.onActivityResult(requestCode, resultCode, data)
    }

    override fun methodName()  = "takePicture"

    companion object{
        /**
         * Separate codes let the permission and camera callbacks tell this plugin's requests
         * apart.
         */
        private const val PERMISSION_CODE = 600
        private const val TAKE_PICTURE_REQUEST_CODE = 300
    }
}
