/*
 * Forwards each URI's non-null attachment source to onAttachImage in list order, then dismisses
 * once.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.net.Uri

fun attachImageUris(
    uris: List<Uri>,
    onDismiss: () -> Unit,
    onAttachImage: (String) -> Unit
) {
    uris.forEach { uri ->
        getAttachmentSource(uri)
            ?.let(onAttachImage)
    }
    onDismiss()
}
