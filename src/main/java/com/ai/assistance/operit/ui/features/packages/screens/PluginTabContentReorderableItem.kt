/*
 * Wraps a plugin card for one slot of a reorderable list. The slot is a Surface that gains a
 * shadow and a different colour while dragged, followed by a thin divider unless it is the last
 * slot. The drag scope and dragging flag arrive from the list at call time, and everything else is
 * fixed per item.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.tools.packTool.PackageManager.ToolPkgContainerDetails
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * orderedEntries is the shared list state, and only its size is read here, to decide on the
 * divider.
 */
internal class PluginTabContentReorderableItem(
    private val index: Int,
    private val onPluginClick: (String) -> Unit,
    private val packageName: String,
    private val isEnabled: Boolean,
    private val onTogglePlugin: (ToolPkgContainerDetails, Boolean) -> Unit,
    private val details: ToolPkgContainerDetails,
    private val logoPainter: Painter?,
    private val orderedEntries: MutableState<List<Map.Entry<String, ToolPkgContainerDetails>>>,
) : @Composable (ReorderableCollectionItemScope, Boolean) -> Unit {
    @Composable
    override fun invoke(
        scope: ReorderableCollectionItemScope,
        isDragging: Boolean,
    ) {
        // The shadow is 8 dp while the item is lifted; at rest the shadow modifier is left out
        // entirely.
        val elevation = if (isDragging) 8.dp else 0.dp

        // 拖拽时应用阴影效果
        val shape = RoundedCornerShape(12.dp)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (isDragging) {
                        // The shadow uses the Surface's own rounded shape, so it follows the 12 dp
                        // corners.
                        Modifier.shadow(elevation, shape)
                    } else {
                        Modifier
                    }
                ),
            shape = shape,
            color = if (isDragging) {
                // A dragged slot takes the variant colour, matching the opaque card inside it.
                MaterialTheme.colorScheme.surfaceVariant
            } else {
                MaterialTheme.colorScheme.surface
            },
            content = { PluginTabContentCardItem(
                scope = scope,
                isDragging = isDragging,
                onPluginClick = onPluginClick,
                packageName = packageName,
                isEnabled = isEnabled,
                onTogglePlugin = onTogglePlugin,
                details = details,
                logoPainter = logoPainter,
            )() }
        )
        // Reading .value during composition ties the divider to list changes. With three entries
        // lastIndex is 2, so items 0 and 1 get a divider. An empty list yields -1 and no dividers.
        if (index < orderedEntries.value.lastIndex) {
            HorizontalDivider(
                thickness = 0.5.dp,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.2f)
            )
        }
    }
}
