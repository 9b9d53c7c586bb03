package com.ai.assistance.operit.ui.features.chat.webview.workspace

import android.content.Context
import com.ai.assistance.operit.R
import kotlinx.serialization.Serializable

/**
 * Preview configuration
 */
@Serializable
data class PreviewConfig(
        val type: String = "browser",
        val url: String = "",
        val showPreviewButton: Boolean = false, // Whether to show the preview button
        val previewButtonLabel: String =
                "" // Custom label for preview button
) {
    /** Get localized preview button label, falling back to the default label when blank */
    fun getLocalizedLabel(context: Context): String {
        // A whitespace-only label counts as blank too, so the default empty label always shows the
        // localized browser preview text.
        return previewButtonLabel.ifBlank { context.getString(R.string.workspace_browser_preview) }
    }
}
