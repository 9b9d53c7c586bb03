/*
 * Looks up a content Uri's display name and MIME type through the content resolver, falling back
 * to "Untitled" when no name is found.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/** 根据文件Uri，读取文件名和MIME类型。 */
internal suspend fun readFileNameAndType(context: Context, fileUri: Uri): Pair<String, String?> {
    var name = "Untitled"
    context.contentResolver.query(fileUri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // The index is -1 when the provider has no DISPLAY_NAME column, and then the default
            // name is kept.
            if (idx != -1) name = cursor.getString(idx)
        }
    }
    val type = context.contentResolver.getType(fileUri)
    return name to type
}
