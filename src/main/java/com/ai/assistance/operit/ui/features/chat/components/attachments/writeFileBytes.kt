/*
 * Writes bytes to a file on the IO dispatcher and replaces any existing contents; the parent
 * directory must already exist, for example through ensureDirectoryExists.
 */
package com.ai.assistance.operit.ui.features.chat.components.attachments

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun writeFileBytes(outFile: File, bytes: ByteArray) =
    withContext(Dispatchers.IO) { outFile.writeBytes(bytes) }
