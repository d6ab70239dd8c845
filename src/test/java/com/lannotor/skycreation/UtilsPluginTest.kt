/*
 * Robolectric tests of the UtilsPlugin channel. Each test launches the app, sends calls as the
 * Dart side would and plays the other side's part itself: it grants or denies permissions, builds
 * the photo picker from the started intent and delivers results back with receiveResult.
 * MediaStore is the in-memory MediaStoreProvider, registered per test. Files are written under
 * external storage with file() and jpeg(). The plugin's content URIs are checked by reading them
 * back through the content resolver.
 */
package com.lannotor.skycreation

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import com.briteza.easyphotos.ui.EasyPhotosActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UtilsPluginTest {
    private val app = launch()
    /**
     * The FileProvider authority the plugin's content URIs are expected to carry.
     */
    private val fileProvider = "com.lannotor.skycreation.fileProvider"

    /**
     * Inserts into the images table of the registered MediaStoreProvider, which then sets
     * media_type 1. date_modified sets the order, newest first, in which later calls list photos.
     */
    private fun addImage(file: File, width: Int, height: Int, date: Long) = app.contentResolver.insert(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", file.path); put("_size", file.length()); put("width", width); put("height", height)
            put("date_modified", date)
        })!!

    /**
     * Reads through the content resolver, so the check passes only if the URI really resolves to
     * the file's bytes.
     */
    private fun readText(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }

    @Test
    fun `installApk opens the installer on the APK's content URI`() {
        val apk = file("Download/app.apk", "apk")
        // installApk answers with strings, "200" on success and "500" or "501" as error codes.
        assertEquals("200", app.call("UtilsPlugin", "installApk", mapOf("filePath" to apk.path)).await().value)
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals(fileProvider, installer.data!!.authority)
        // Without the read grant the installer could not open the FileProvider URI.
        assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("apk", readText(installer.data!!))
    }

    @Test
    fun `installApk answers 500 for no path and 501 for a missing file`() {
        assertEquals("500", app.call("UtilsPlugin", "installApk", mapOf<String, Any>()).await().errorCode)
        assertEquals("501", app.call("UtilsPlugin", "installApk", mapOf("filePath" to "/no/such.apk")).await().errorCode)
        // Neither failure starts an activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `getProxy answers host and port from the proxy properties`() {
        // System properties are shared by the whole JVM, so the finally block clears them and
        // later tests see no proxy.
        System.setProperty("http.proxyHost", "proxy.test")
        System.setProperty("http.proxyPort", "8080")
        try {
            assertEquals("proxy.test:8080", app.call("UtilsPlugin", "getProxy").await().value)
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    @Test
    fun `callPhone opens the dialer on the number, and answers 0 with no number`() {
        assertEquals("1", app.call("UtilsPlugin", "callPhone", mapOf("phone" to "10086")).await().value)
        val dialer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dialer.action)
        assertEquals(Uri.parse("tel:10086"), dialer.data)
        // An empty number answers "0" and starts nothing.
        assertEquals("0", app.call("UtilsPlugin", "callPhone", mapOf("phone" to "")).await().value)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun `openAlbum asks for storage, then answers the photos ticked in the picker, a large one compressed`() {
        registerMediaStore()
        val large = jpeg("DCIM/large.jpg", 4000, 3000)
        val small = jpeg("DCIM/small.jpg", 40, 30)
        // 1024 * 1024 is 1,048,576 bytes. The blocky noise keeps the 4000 x 3000 JPEG above this
        // size, so it is the one expected to get a compressed copy.
        assertTrue(large.length() > 1024 * 1024)
        // Dates 3, 2 and 1 make the large photo the newest, which is why it is expected first in
        // the answer.
        addImage(large, 4000, 3000, 3)
        addImage(small, 40, 30, 2)
        addImage(jpeg("DCIM/third.jpg", 40, 30), 40, 30, 1)
        val reply = app.call("UtilsPlugin", "openAlbum", mapOf("maxCount" to 2))
        // The plugin asks for storage with request code 500 before it opens the picker.
        assertEquals(500, shadowOf(app).lastRequestedPermission.requestCode)
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // Robolectric does not answer a permission request by itself, so the result is delivered
        // by hand after the grant.
        app.onRequestPermissionsResult(500, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        val pick = shadowOf(app).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(EasyPhotosActivity::class.java, pick.intent).setup().get()
        // The picker's layout: a ScrollView around a LinearLayout whose child 0 is the done
        // Button, followed by one CheckBox for each photo.
        val list = (picker.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        // Ticks all three photos; with maxCount 2 the third click must not tick its box.
        for (i in 1 until list.childCount) list.getChildAt(i).performClick()
        assertFalse("only maxCount photos can be ticked", (list.getChildAt(3) as CheckBox).isChecked)
        (list.getChildAt(0) as Button).performClick()
        // Hands the picker's result back to the app as if the system returned it.
        shadowOf(app).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // The answer is a JSON string whose imagePaths entries each hold path and compressPath.
        val photos = JSONObject(reply.await().value as String).getJSONArray("imagePaths")
        assertEquals(2, photos.length())
        val compressed = photos.getJSONObject(0)
        assertEquals(large.path, compressed.getString("path"))
        assertNotEquals(large.path, compressed.getString("compressPath"))
        assertTrue(File(compressed.getString("compressPath")).length() in 1 until large.length())
        // A small photo is not compressed, so its compressPath is its own path.
        assertEquals(small.path, photos.getJSONObject(1).getString("compressPath"))
    }

    @Test
    fun `openAlbum answers error 502 for a refused permission, and no photos for a cancelled pick`() {
        val refused = app.call("UtilsPlugin", "openAlbum", mapOf("maxCount" to 1))
        val asked = shadowOf(app).lastRequestedPermission
        // All asked permissions are denied, whatever the request code was.
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("502", refused.await().errorCode)

        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        registerMediaStore()
        val reply = app.call("UtilsPlugin", "openAlbum", mapOf("maxCount" to 1))
        val pick = shadowOf(app).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(EasyPhotosActivity::class.java, pick.intent).setup().get()
        // Backing out cancels the pick; this is answered as an empty list, not as an error.
        picker.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        shadowOf(app).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(0, JSONObject(reply.await().value as String).getJSONArray("imagePaths").length())
    }

    @Test
    fun `a denied permission opens no camera and answers takePicture with error 502`() {
        val reply = app.call("UtilsPlugin", "takePicture")
        val asked = shadowOf(app).lastRequestedPermission
        // Cleared so that the check below sees only activities started after the denial.
        shadowOf(app).clearNextStartedActivities()
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("502", reply.await().errorCode)
    }

    @Test
    fun `takePicture opens the camera on a new MediaStore image and answers it with its compressed copy`() {
        // The camera also needs CAMERA, besides storage.
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        registerMediaStore()
        val reply = app.call("UtilsPlugin", "takePicture")
        val camera = shadowOf(app).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The URI of the row the plugin inserted before opening the camera. It was inserted
        // without _data, so the provider gave it a path under Pictures.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera writes the photo; the media scanner records its size.
        val path = app.contentResolver.query(output, arrayOf("_data"), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // jpeg() takes a path relative to external storage, so the row's absolute path is made
        // relative first.
        jpeg(File(path).relativeTo(android.os.Environment.getExternalStorageDirectory()).path, 4000, 3000)
        app.contentResolver.update(output, ContentValues().apply { put("width", 4000); put("height", 3000) }, null, null)
        // Another screen's result, arriving while the camera is open, is not the photo.
        val other = Intent(Intent.ACTION_VIEW)
        // A result for request code 7 and another intent; the pending takePicture must stay
        // unanswered after it.
        app.startActivityForResult(other, 7)
        shadowOf(app).receiveResult(other, Activity.RESULT_OK, Intent())
        // Lets any work triggered by that stray result run before answered is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(reply.answered)
        shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, Intent())

        val picture = JSONObject(reply.await().value as String)
        assertEquals(path, picture.getString("path"))
        assertTrue(picture.getBoolean("isCamera"))
        // CompressUtil samples a 4000 x 3000 photo at 1/2.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(picture.getString("compressPath"), bounds)
        // 4000 / 2 = 2000 and 3000 / 2 = 1500; only the bounds are decoded.
        assertEquals(2000 to 1500, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun `deletePicture removes the MediaStore row or else the file, and answers false with no path`() {
        registerMediaStore()
        val photo = jpeg("DCIM/photo.jpg", 40, 30)
        val row = addImage(photo, 40, 30, 1)
        val loose = file("DCIM/loose.jpg", "x")
        // This photo has a MediaStore row, and the row count of 0 below shows it was removed
        // there.
        assertEquals(true, app.call("UtilsPlugin", "deletePicture", mapOf("deletePath" to photo.path)).await().value)
        // This file has no row, so it is deleted as a file.
        assertEquals(true, app.call("UtilsPlugin", "deletePicture", mapOf("deletePath" to loose.path)).await().value)
        assertEquals(0, app.contentResolver.query(row, null, null, null, null)!!.use { it.count })
        assertFalse(loose.exists())
        assertEquals(false, app.call("UtilsPlugin", "deletePicture", mapOf("deletePath" to "")).await().value)
    }

    @Test
    fun `deletePicture answers false when nothing is removed, for a missing file or a photo another app owns`() {
        registerMediaStore()
        assertEquals(false, app.call("UtilsPlugin", "deletePicture", mapOf("deletePath" to "/no/such.jpg")).await().value)
        val photo = jpeg("DCIM/theirs.jpg", 40, 30)
        val row = addImage(photo, 40, 30, 1)
        // With another owner, the provider's delete throws SecurityException; the plugin answers
        // false and the row stays.
        app.contentResolver.update(row, ContentValues().apply { put("owner_package_name", "com.other.camera") }, null, null)
        assertEquals(false, app.call("UtilsPlugin", "deletePicture", mapOf("deletePath" to photo.path)).await().value)
        assertEquals(1, app.contentResolver.query(row, null, null, null, null)!!.use { it.count })
    }

    @Test
    fun `getDirectoryListByType lists the asked types, MediaStore's newest first, then the walk's others`() {
        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.addExternalDir("storage")
        registerMediaStore()
        val files = MediaStore.Files.getContentUri("external")
        // Three MediaStore rows dated 1, 2 and 3. The two Documents files below have no row and
        // can only be found by walking the folders.
        for ((path, date) in listOf("Download/a.pdf" to 1L, "Download/b.xls" to 2L, "Download/z.pdf" to 3L)) {
            val file = file(path, "document")
            app.contentResolver.insert(files, ContentValues().apply {
                put("_data", file.path); put("title", file.name); put("_size", file.length()); put("date_modified", date)
            })
        }
        file("Documents/c.docx", "document")
        file("Documents/d.txt", "text")
        val reply = app.call("UtilsPlugin", "getDirectoryListByType", mapOf("typeList" to listOf(0, 1))).await()
        val list = JSONArray(reply.value as String)
        // z.pdf (date 3) comes before a.pdf (date 1), then c.docx from the walk. Types 0 and 1
        // leave out .xls and .txt, and each file appears only once.
        assertEquals(listOf("z.pdf", "a.pdf", "c.docx"), (0 until list.length()).map { list.getJSONObject(it).getString("fileName") })
    }

    @Test
    fun `getUserAgent answers the web view's default user agent`() {
        // Compared with the same call made directly on the app's activity.
        assertEquals(WebSettings.getDefaultUserAgent(app), app.call("UtilsPlugin", "getUserAgent").await().value)
    }

    @Test
    fun `shareFile opens the share sheet on the file's content URI, and answers false for a missing file`() {
        val report = file("Download/report.pdf", "report")
        assertEquals(true, app.call("UtilsPlugin", "shareFile", mapOf("filePath" to report.path)).await().value)
        // The share sheet is a chooser that wraps the ACTION_SEND intent.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(fileProvider, stream.authority)
        assertEquals("report", readText(stream))
        // A missing file answers false.
        assertEquals(false, app.call("UtilsPlugin", "shareFile", mapOf("filePath" to "/no/such.pdf")).await().value)
    }
}
