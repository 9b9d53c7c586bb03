/*
 * Fills a lazy list with one selectable row per unbound workspace, keyed by UnboundWorkspaceKey.
 * Selection lives in a shared MutableState set of full paths. Each row reads that set to show its
 * state and gets a toggle that holds the same state.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal class UnboundWorkspaceCardContent(
    private val unboundWorkspaces: List<UnboundWorkspaceInfo>,
    private val selectedWorkspaces: MutableState<Set<String>>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.itemsIndexed(
            items = unboundWorkspaces,
            key = UnboundWorkspaceKey
        ) { index, workspace ->
            val isSelected = selectedWorkspaces.value.contains(workspace.fullPath)
            val onToggle = remember(workspace) {
                UnboundWorkspaceToggle(workspace, selectedWorkspaces)
            }

            UnboundWorkspaceRow(
                workspace = workspace,
                isSelected = isSelected,
                onToggle = onToggle
            )

            // Dividers appear only between rows: with three workspaces, lastIndex is 2, so
            // dividers follow indices 0 and 1 and none follows the last.
            if (index < unboundWorkspaces.lastIndex) {
                HorizontalDivider(
                    thickness = 1.dp,
                    color = MaterialTheme.colorScheme.surface
                )
            }
        }
    }
}
