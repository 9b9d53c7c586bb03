/*
 * Looks up the display name a content provider reports for a URI, returning null when there is no
 * cursor, no row or no display-name column.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import android.net.Uri

internal suspend fun queryPackageFileName(context: Context, uri: Uri): String? {
    return context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
        if (!cursor.moveToFirst() || nameIndex < 0) {
            null
        } else {
            cursor.getString(nameIndex)
        }
    }
}
