package com.lannotor.skycreation

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random

/** What a channel call answered, as the Dart side sees it. */
class Reply : MethodChannel.Result {
    var answered = false
    var value: Any? = null
    var errorCode: String? = null
    var notImplemented = false
    private var errorMessage: String? = null

    override fun success(result: Any?) {
        answered = true
        value = result
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answered = true
        this.errorCode = errorCode
        this.errorMessage = errorMessage
    }

    override fun notImplemented() {
        answered = true
        notImplemented = true
    }

    override fun toString() = when {
        !answered -> "no answer"
        notImplemented -> "not implemented"
        errorCode != null -> "error $errorCode: $errorMessage"
        else -> "$value"
    }
}

/**
 * Starts the app's MainActivity, which starts the engine and registers the plugins. FileProvider
 * keeps its roots across tests, and each test has other folders: its cache is emptied first.
 */
fun launch(): MainActivity {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** A channel call as the Dart side sends it. */
fun MainActivity.call(channel: String, method: String, arguments: Any? = null): Reply {
    val reply = Reply()
    flutterEngine.dartExecutor.invokeMethod(channel, method, arguments, reply)
    return reply
}

/** Runs the main looper, and waits for background work, until the call is answered (10 s at most). */
fun Reply.await(): Reply {
    for (i in 0 until 1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (answered) break
        Thread.sleep(10)
    }
    return this
}

/**
 * The host's MediaStore, as a test registers it: one table of files; images have media_type 1.
 * Like scoped storage, it refuses to delete a row that another app owns.
 */
class MediaStoreProvider : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER, " +
            "date_modified INTEGER, width INTEGER, height INTEGER, media_type INTEGER, owner_package_name TEXT)")
    }

    private fun where(uri: Uri, selection: String?): String? = listOfNotNull(
        if ("images" in uri.pathSegments) "media_type = 1" else null,
        uri.lastPathSegment?.toLongOrNull()?.let { "_id = $it" },
        selection?.let { "($it)" }).joinToString(" AND ").ifEmpty { null }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        db.query("files", projection, where(uri, selection), args, null, null, sort)

    /** Like MediaStore, an image inserted without a path gets one under Pictures. */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values).apply { if ("images" in uri.pathSegments) put("media_type", 1) }
        val id = db.insert("files", null, row)
        if (!row.containsKey("_data")) {
            val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_$id.jpg")
            db.execSQL("UPDATE files SET _data = ? WHERE _id = ?", arrayOf(path.absolutePath, id))
        }
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
        db.update("files", values, where(uri, selection), args)

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        db.query("files", arrayOf("owner_package_name"), where(uri, selection), args, null, null, null).use {
            while (it.moveToNext()) if ((it.getString(0) ?: context!!.packageName) != context!!.packageName)
                throw SecurityException("another app owns this row")
        }
        return db.delete("files", where(uri, selection), args)
    }
}

fun registerMediaStore(): MediaStoreProvider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")

/** Gives the app these permissions, as the user's grant does. */
fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

/** A JPEG of blocky noise, so that a large one stays large, at this path under external storage. */
fun jpeg(path: String, width: Int, height: Int): File {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val random = Random(width)
    for (y in 0 until height step 8) for (x in 0 until width step 8) {
        val colour = random.nextInt()
        for (dy in y until minOf(y + 8, height)) for (dx in x until minOf(x + 8, width)) image.setRGB(dx, dy, colour)
    }
    return file(path).also { ImageIO.write(image, "jpg", it) }
}

/** A file at this path under external storage, its folders made. */
fun file(path: String, text: String = ""): File =
    File(Environment.getExternalStorageDirectory(), path).apply { parentFile!!.mkdirs(); writeText(text) }
