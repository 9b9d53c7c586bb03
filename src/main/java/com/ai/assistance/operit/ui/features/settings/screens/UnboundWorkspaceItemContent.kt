package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/**
 * Draws one row of the unbound-workspace list: it takes the entry at the given index from items
 * and marks it selected if its full path is in selectedWorkspaces. Ticking or unticking the
 * checkbox adds or removes that path in the shared selection set, but the change is ignored while
 * deleteInProgress is true. The toggle lambda is remembered per entry, so it is rebuilt only when
 * info changes. A divider follows each row except the one at the last index of unboundWorkspaces.
 */
internal class UnboundWorkspaceItemContent(
    private val items: List<UnboundWorkspaceInfo>,
    private val unboundWorkspaces: List<UnboundWorkspaceInfo>,
    private val selectedWorkspaces: MutableState<Set<String>>,
    private val deleteInProgress: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val info = items[index]
        val isSelected = selectedWorkspaces.value.contains(info.fullPath)
        val onCheckedChange =
            remember(info) {
                {
                        checked: Boolean ->
                    if (!deleteInProgress.value) {
                        selectedWorkspaces.value =
                            if (checked) {
                                selectedWorkspaces.value + info.fullPath
                            } else {
                                selectedWorkspaces.value - info.fullPath
                            }
                    }
                }
            }

        UnboundWorkspaceRow(
            info = info,
            isSelected = isSelected,
            onCheckedChange = onCheckedChange,
        )

        if (index < unboundWorkspaces.lastIndex) {
            HorizontalDivider(
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.surface
            )
        }
    }
}
