/*
 * Creates a directory and any missing parent directories on the IO dispatcher, and does nothing if
 * the path already exists.
 */
package com.ai.assistance.operit.ui.features.chat.components.attachments

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ensureDirectoryExists(dir: File) = withContext(Dispatchers.IO) {
    if (!dir.exists()) dir.mkdirs()
}
