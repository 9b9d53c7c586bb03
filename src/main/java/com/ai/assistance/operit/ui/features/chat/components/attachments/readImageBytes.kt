/*
 * Reads the bytes behind an image URI on the IO dispatcher, with readBytesLimited enforcing a size
 * cap.
 */
package com.ai.assistance.operit.ui.features.chat.components.attachments

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun readImageBytes(context: Context, uri: Uri): ByteArray = withContext(Dispatchers.IO) {
    // That is 20 × 1024 × 1024 = 20,971,520 bytes.
    val maxBytes = 20 * 1024 * 1024 // 20 MiB
    readBytesLimited(context, uri, maxBytes)
}
