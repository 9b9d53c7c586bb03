/*
 * Feeds each URI's non-null attachment source to onAttachFile, in list order.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.net.Uri

private fun attachPopupFileUris(
    uris: List<Uri>,
    onDismiss: () -> Unit,
    onAttachFile: (String) -> Unit
) {
    uris.forEach { uri ->
        getAttachmentSource(uri)
            ?.let(onAttachFile)
    }
    // Runs even when the list is empty.
    onDismiss()
}
