/*
 * Reads an image from a content URI string into a Compose ImageBitmap, returning null on any
 * failure.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

private suspend fun loadSourcePreviewBitmap(
    context: Context,
    sourceUri: String
): ImageBitmap? = runCatching {
    // Null comes back when no stream opens, the bytes don't decode, or a call throws; use closes
    // the stream.
    context.contentResolver.openInputStream(Uri.parse(sourceUri))?.use { input ->
        BitmapFactory.decodeStream(input)?.asImageBitmap()
    }
}.getOrNull()
