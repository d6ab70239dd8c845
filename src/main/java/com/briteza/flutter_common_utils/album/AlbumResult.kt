/*
 * Wraps the picked pictures so that Gson can serialize them as one JSON object.
 */
package com.briteza.flutter_common_utils.album

data class AlbumResult(
    val imagePaths : List<Picture>?
)
