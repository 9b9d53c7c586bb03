/*
 * Reads all text behind a content URI and closes the stream; if the resolver returns no stream,
 * throws IllegalArgumentException with a localized read-error message.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.net.Uri

import com.ai.assistance.operit.R

import java.io.BufferedReader
import java.io.InputStreamReader

internal fun readJsonContent(context: Context, fileUri: Uri): String =
    context.contentResolver.openInputStream(fileUri)?.use { inputStream -> BufferedReader(InputStreamReader(inputStream)).readText() }
        ?: throw IllegalArgumentException(
            context.getString(R.string.file_read_error_message)
        )
