/*
 * Renders one row of a lazy list: the index picks a PromptTag from items, and TagItem shows it
 * with edit and delete callbacks bound to that tag. The scope argument goes unused.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ai.assistance.operit.data.model.PromptTag

private class TagTabItemContent(
        private val items: List<PromptTag>,
        private val onEditTag: (PromptTag) -> Unit,
        private val onDeleteTag: (PromptTag) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val tag = items[index]
        // Keyed on callback and tag, so the same lambda instance survives recomposition until
        // either changes.
        val onEdit = remember(onEditTag, tag) {
            { onEditTag(tag) }
        }
        val onDelete = remember(onDeleteTag, tag) {
            { onDeleteTag(tag) }
        }
        TagItem(
                tag,
                onEdit,
                onDelete
        )
    }
}
