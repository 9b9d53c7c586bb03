/*
 * Feeds each URI's non-null attachment source to onAttachImage, in list order.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.net.Uri

private fun attachPopupImageUris(
    uris: List<Uri>,
    onDismiss: () -> Unit,
    onAttachImage: (String) -> Unit
) {
    uris.forEach { uri ->
        getAttachmentSource(uri)
            ?.let(onAttachImage)
    }
    // Dismisses once after the loop, even if nothing was attached.
    onDismiss()
}
