/*
 * Renders one row of a reorderable lazy list of thinking-option editors, written as a composable
 * function object that takes the item scope and an index. It looks up the editor at that index and
 * wraps it in a ReorderableItem keyed by its editorKey, with spring-animated fade and placement.
 * The drag state then styles a rounded Surface. The row's body comes from
 * thinkingOptionSurfaceContent, which receives the full options list, the index, the change
 * callback and the default path, and reports edits through onOptionsChange.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

internal class ThinkingCompactItemContent(
    private val items: List<ThinkingOptionEditor>,
    private val reorderableState: ReorderableLazyListState,
    private val onOptionsChange: (List<ThinkingOptionEditor>) -> Unit,
    private val options: List<ThinkingOptionEditor>,
    private val defaultPath: String
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        with(itemScope) {
            // The reorderable state tracks rows by this key, so it has to match the key the list
            // assigns to the same row.
            ReorderableItem(
                state = reorderableState,
                key = item.editorKey,
                animateItemModifier = Modifier.animateItem(
                    fadeInSpec = spring(stiffness = Spring.StiffnessMediumLow),
                    fadeOutSpec = spring(stiffness = Spring.StiffnessMediumLow),
                    placementSpec = spring(stiffness = Spring.StiffnessMediumLow)
                )
            ) { isDragging ->
                var optionExpanded by rememberSaveable(item.editorKey, init = { mutableStateOf(index == 0) })
                // While dragged, the row gets an 8dp shadow and opaque surfaceVariant. At rest it
                // is drawn at 0.28 alpha.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (isDragging) Modifier.shadow(8.dp, RoundedCornerShape(8.dp)) else Modifier),
                    shape = RoundedCornerShape(8.dp),
                    color = if (isDragging) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.28f)
                ) {
                    // optionExpanded is saved per editorKey, so it survives configuration changes.
                    // Only the row first composed at index 0 starts expanded. The ReorderableItem
                    // scope is passed on, not the lazy item scope.
                    thinkingOptionSurfaceContent(
                        itemScope = this@ReorderableItem,
                        optionExpanded = optionExpanded,
                        onOptionExpandedChange = { optionExpanded = it },
                        onOptionsChange = onOptionsChange,
                        options = options,
                        index = index,
                        option = item,
                        defaultPath = defaultPath
                    )
                }
            }
        }
    }
}
