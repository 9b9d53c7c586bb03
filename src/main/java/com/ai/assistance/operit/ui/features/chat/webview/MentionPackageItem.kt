/*
 * Draws one package suggestion row in a lazy list, picked by index, and sends taps to the
 * selection callback.
 */
package com.ai.assistance.operit.ui.features.chat.webview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MentionPackageItem(
    private val items: List<MentionPackageSuggestion>,
    private val colors: ColorScheme,
    private val onPackageSelected: (MentionPackageSuggestion) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val suggestion = items[index]
        // Every row uses the AutoAwesome icon. The tint depends on the suggestion kind, and the
        // subtitle is built from the whole suggestion. The click lambda stays the same until the
        // callback or the suggestion changes.
        MentionSuggestionPackageRow(
            icon = Icons.Default.AutoAwesome,
            iconTint = mentionPackageColor(suggestion.kind, colors),
            title = suggestion.title,
            subtitle = buildMentionPackageSubtitle(suggestion),
            onClick = remember(onPackageSelected, suggestion) { { onPackageSelected(suggestion) } }
        )
    }
}
