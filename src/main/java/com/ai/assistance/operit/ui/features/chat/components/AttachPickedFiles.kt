/*
 * Resolves each picked URI to a file path and passes it to the attach callback, then dismisses,
 * even for an empty list.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

class AttachPickedFiles(
    val uris: List<Uri>,
    val onDismiss: () -> Unit,
    val context: Context,
    val onAttachFile: (String) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        uris.forEach { uri ->
            val filePath = getFilePathFromUri(context, uri)
            // URIs whose path lookup returns null are skipped without notice.
            filePath?.let { 
                onAttachFile(it)
            }
        }
        onDismiss()
    }
}
