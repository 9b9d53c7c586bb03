/*
 * Passes each URI's attachment source to onAttachFile, skipping nulls, then calls onDismiss once.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.net.Uri

fun attachFileUris(
    uris: List<Uri>,
    onDismiss: () -> Unit,
    onAttachFile: (String) -> Unit
) {
    uris.forEach { uri ->
        getAttachmentSource(uri)
            ?.let(onAttachFile)
    }
    onDismiss()
}
