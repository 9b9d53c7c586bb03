/*
 * Draws one file or folder suggestion row in a lazy list, picked by index, and reports a tap
 * through the selection callback.
 */
package com.ai.assistance.operit.ui.features.chat.webview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class MentionFileItem(
    private val items: List<WorkspaceFileSuggestion>,
    private val colors: ColorScheme,
    private val onFileSelected: (WorkspaceFileSuggestion) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this lookup throws.
        val suggestion = items[index]
        // Folders get the Folder icon in the secondary color, and files get Description in the
        // primary color. The click lambda is remembered for each callback and suggestion pair, so
        // it stays the same across recompositions.
        MentionSuggestionFileRow(
            icon = if (suggestion.isDirectory) Icons.Default.Folder else Icons.Default.Description,
            iconTint = if (suggestion.isDirectory) colors.secondary else colors.primary,
            title = suggestion.displayName,
            subtitle = suggestion.parentPath,
            onClick = remember(onFileSelected, suggestion) { { onFileSelected(suggestion) } }
        )
    }
}
