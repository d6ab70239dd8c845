/*
 * Holds one picked image's original path and its possibly compressed path.
 */
package com.briteza.flutter_common_utils.album

data class Picture(
    val isCamera: Boolean,
    val compressPath: String,
    val path: String
)
