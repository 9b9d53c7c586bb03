/*
 * Serializable record of one file entry's name and whether it is a directory.
 */
package com.ai.assistance.operit.ui.features.chat.webview

import kotlinx.serialization.Serializable

@Serializable
data class FileApiEntry(
        val name: String,
        val isDirectory: Boolean
)
