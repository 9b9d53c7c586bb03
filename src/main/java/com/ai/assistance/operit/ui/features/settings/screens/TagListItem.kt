/*
 * Shows the tag at the given index in a lazy list, binding the edit and delete callbacks to that
 * tag.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ai.assistance.operit.data.model.PromptTag

@Composable
internal fun LazyItemScope.TagListItem(
    items: List<PromptTag>,
    index: Int,
    onEditTag: (PromptTag) -> Unit,
    onDeleteTag: (PromptTag) -> Unit
) {
    val tag = items[index]

    // Keyed on both callback and tag, so the lambda is rebuilt only when one of them changes,
    // which keeps TagItem's arguments stable across recompositions.
    val onEdit = remember(onEditTag, tag) {
        { onEditTag(tag) }
    }
    val onDelete = remember(onDeleteTag, tag) {
        { onDeleteTag(tag) }
    }

    TagItem(tag, onEdit, onDelete)
}
