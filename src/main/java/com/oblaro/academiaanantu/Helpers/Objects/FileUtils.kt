package com.oblaro.academiaanantu.Helpers.Objects

import android.content.Context
import android.net.Uri

/** File paths for picked or captured content. */
object FileUtils {

    /** A file Uri's own path; for a content Uri, the path of a readable copy (null when it cannot be read). */
    fun getPath(context: Context, uri: Uri): String? =
        if ("file".equals(uri.scheme, true)) uri.path
        else ScopedStorageHelper.getFilePath(context, uri).ifEmpty { null }
}
