/*
 * Renders one row of a drag-reorderable lazy list of tool prompts. The class holds the prompt
 * list, the drag state and the shared visibility and order state. Invoking it with a LazyItemScope
 * and an index looks up that prompt and wraps it in ReorderableItem with spring animations. It
 * then hands drawing to ToolPromptItemContent, passing the shared state through unchanged.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.ai.assistance.operit.core.config.SystemToolPrompts

import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * 封装的工具提示项（包含可拖拽逻辑和内容渲染）
 */
class ToolPromptListItem(
    private val items: List<SystemToolPrompts.ManageableToolPrompt>,
    private val reorderableState: ReorderableLazyListState,
    private val localToolPromptVisibility: MutableState<Map<String, Boolean>>,
    private val onSaveToolPromptVisibilityMap: (Map<String, Boolean>) -> Unit,
    private val orderedTools: MutableState<List<SystemToolPrompts.ManageableToolPrompt>>
) {
    /**
     * Must be called from inside a lazy list item block, since animateItem needs the
     * LazyItemScope.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]
        
        // Brings the LazyItemScope extension animateItem into reach.
        with(scope) {
            // The row is keyed by prompt name, so two prompts with the same name would share one
            // key.
            ReorderableItem(
                state = reorderableState,
                key = item.name,
                animateItemModifier = Modifier.animateItem(
                    fadeInSpec = spring(stiffness = Spring.StiffnessMediumLow),
                    placementSpec = spring(stiffness = Spring.StiffnessMediumLow),
                    fadeOutSpec = spring(stiffness = Spring.StiffnessMediumLow)
                )
            ) { isDragging ->
                // 渲染工具内容
                ToolPromptItemContent(
                    tool = item,
                    index = index,
                    localToolPromptVisibility = localToolPromptVisibility,
                    onSaveToolPromptVisibilityMap = onSaveToolPromptVisibilityMap,
                    orderedTools = orderedTools
                )
            }
        }
    }
}
