/*
 * Reads all text from a content Uri into one string.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader

/** 读取Uri文本内容。 */
internal suspend fun readUriText(context: Context, fileUri: Uri): String {
    val input = context.contentResolver.openInputStream(fileUri)
    // InputStreamReader uses the platform default charset, and use closes the reader and its
    // stream after readText.
    val reader = BufferedReader(InputStreamReader(input))
    return reader.use { it.readText() }
}
