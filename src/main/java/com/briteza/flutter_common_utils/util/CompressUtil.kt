/*
 * Shrinks an image file into a JPEG in a "compress" folder under the external cache, and clears
 * that folder again. compress gets a decode sample size from computeSize, re-encodes at quality 80
 * and returns the new file's path, or null on any failure. deleteFile removes what earlier
 * compress calls left behind.
 */
package com.briteza.flutter_common_utils.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import kotlin.math.max
import kotlin.math.min

object CompressUtil {

    fun compress(context: Context, path: String, width: Int, height: Int) : String? {
        try {
            val dir = File(context.externalCacheDir, "compress")
            if (!dir.exists()) dir.mkdirs()
            val destFile = File(dir, "compress_${System.currentTimeMillis()}.jpg")
            val option = BitmapFactory.Options()
            // The sample size comes from the width and height passed in, not from the file's own
            // dimensions.
            option.inSampleSize = computeSize(width, height)
            // decodeFile returns null for an unreadable file; the compress call below then throws,
            // and the catch returns null.
            val bitmap = BitmapFactory.decodeFile(path, option)
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            bitmap.recycle()
            FileOutputStream(destFile).use { os ->
                os.write(out.toByteArray())
                os.flush()
            }
            out.close()
            return destFile.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * 以1280为基准、按长边尺寸计算采样率的等比例压缩算法
     * 可根据一边的尺寸大于某个值，等比例压缩图片
     **/
    private fun computeSize(width: Int, height: Int): Int {
        var width = width
        var height = height

        // Odd sides are rounded up to even first, e.g. 1081 becomes 1082.
        if (width % 2 == 1) width += 1
        if (height % 2 == 1) height += 1

        val longSide = max(width, height)
        val shortSide = min(width, height)

        val ratio = shortSide.toFloat() / longSide

        val maxSize = 1280

        // Examples: 3000x4000 gives ratio 0.75 and long side 4000 < 4990, so sample 2. 1080x1920
        // gives ratio exactly 0.5625, so the second branch, 1920/1280 = 1. 1000x3000 gives ratio
        // 0.333, so 3000/(1280/0.333) = 3000/3840 ≈ 0.78, ceiling 1.
        return when {
            ratio <= 1 && ratio > 0.5625 ->
                if (longSide < 1664)
                    1
                else if (longSide < 4990)
                    2
                else if (longSide > 4990 && longSide < 10240)
                    4
                else
                    longSide / maxSize

            ratio <= 0.5625 && ratio > 0.5 -> {
                val scale = longSide / maxSize
                if (scale == 0) 1 else scale
            }
            else -> Math.ceil(longSide.toDouble() / (maxSize.toDouble() / ratio)).toInt()
        }
    }

    fun deleteFile(context: Context) {
        try {
            val dir = File(context.externalCacheDir, "compress")
            // Entries inside the folder are deleted while the folder itself stays for later
            // compress calls.
            if (dir.isDirectory) {
                dir.listFiles()?.forEach {
                    if (it.exists()) it.delete()
                }
            } else if (dir.exists()) {
                dir.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
