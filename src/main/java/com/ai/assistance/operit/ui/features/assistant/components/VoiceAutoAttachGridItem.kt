package com.ai.assistance.operit.ui.features.assistant.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.WakeWordPreferences.VoiceAutoAttachItem

/** Grid cell content: renders the tile for the item at the given index and opens it for editing on click. */
internal class VoiceAutoAttachGridItem(
        private val items: List<VoiceAutoAttachItem>,
        private val editingItemId: MutableState<String?>
) {
        
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so the grid's item count
        // must match this captured list.
        val item = items[index]
        // A click stores the item's id in editingItemId, which opens that item for editing.
        VoiceAutoAttachTile(
                icon = item.type.voiceAutoAttachTypeIcon(),
                title = item.type.voiceAutoAttachTypeTitle(),
                summary = item.type.voiceAutoAttachTypeDesc(),
                enabled = item.enabled,
                keywordsSummary = item.keywords
        ) { editingItemId.value = item.id }
    }
}
