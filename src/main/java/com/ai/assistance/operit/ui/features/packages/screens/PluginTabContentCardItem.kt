/*
 * Renders one plugin as a clickable card that is also the long-press drag handle for reordering.
 * The caller passes the reorderable item scope and the dragging flag, and the card sets its
 * background by that flag. The enabled flag, toggle callback, details and optional logo are passed
 * through to the card body.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.core.tools.packTool.PackageManager.ToolPkgContainerDetails
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * The class is itself a composable lambda, so callers build it with the current values and invoke
 * it straight away inside composition.
 */
internal class PluginTabContentCardItem(
    private val scope: ReorderableCollectionItemScope,
    private val isDragging: Boolean,
    private val onPluginClick: (String) -> Unit,
    private val packageName: String,
    private val isEnabled: Boolean,
    private val onTogglePlugin: (ToolPkgContainerDetails, Boolean) -> Unit,
    private val details: ToolPkgContainerDetails,
    private val logoPainter: Painter?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // longPressDraggableHandle is only reachable inside the reorderable item scope, so the
        // card is built within it.
        with(scope) {
            // The click lambda is remembered by callback and package name, so recompositions reuse
            // it until one of those changes.
            Card(
                onClick = remember(onPluginClick, packageName) {
                    { onPluginClick(packageName) }
                },
                modifier = Modifier.fillMaxWidth().longPressDraggableHandle(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (isDragging) {
                        // While dragging, the full surfaceVariant colour makes the lifted card
                        // opaque.
                        MaterialTheme.colorScheme.surfaceVariant
                    } else {
                        // At rest, the same colour at 30% alpha lets the surrounding Surface show
                        // through.
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                    }
                ),
                content = pluginTabContentRememberCardBody(
                    isEnabled = isEnabled,
                    onTogglePlugin = onTogglePlugin,
                    details = details,
                    logoPainter = logoPainter,
                )
            )
        }
    }
}
