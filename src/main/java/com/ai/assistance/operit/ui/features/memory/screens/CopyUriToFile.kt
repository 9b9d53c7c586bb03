/*
 * Copies a content Uri into a file and returns the number of bytes written.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/** 复制Uri内容到临时文件，返回写入字节数。 */
internal suspend fun copyUriToFile(context: Context, fileUri: Uri, tempFile: File): Long? {
    val input = context.contentResolver.openInputStream(fileUri)
    // Opened lazily, so the file is created only when an input stream exists.
    val output by lazy { FileOutputStream(tempFile) }
    // A null input stream makes the result null.
    return input?.use { src -> output.use { dst -> src.copyTo(dst) } }
}
