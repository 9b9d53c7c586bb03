/*
 * Supplies the workflow list's lazy column body as a LazyListScope lambda that delegates to a
 * private builder. The builder adds a selection bar item only while selection mode is on, then one
 * keyed card per workflow. A card tap toggles that workflow's id in the shared selected-id set in
 * selection mode and otherwise opens its detail. The checkbox callback sets membership directly
 * from the checked value.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ai.assistance.operit.ui.features.workflow.viewmodel.WorkflowViewModel

fun WorkflowListLazyColumnContent(
    viewModel: WorkflowViewModel,
    isSelectionMode: MutableState<Boolean>,
    selectedCount: Int,
    selectedWorkflowIds: MutableState<Set<String>>,
    onNavigateToDetail: (String) -> Unit,
): LazyListScope.() -> Unit {
    return {
        WorkflowListLazyColumnBody(
            viewModel = viewModel,
            isSelectionMode = isSelectionMode,
            selectedCount = selectedCount,
            selectedWorkflowIds = selectedWorkflowIds,
            onNavigateToDetail = onNavigateToDetail,
        )
    }
}

private fun androidx.compose.foundation.lazy.LazyListScope.WorkflowListLazyColumnBody(
    viewModel: WorkflowViewModel,
    isSelectionMode: MutableState<Boolean>,
    selectedCount: Int,
    selectedWorkflowIds: MutableState<Set<String>>,
    onNavigateToDetail: (String) -> Unit,
) {
    if (isSelectionMode.value) {
        item {
            // The clear-selection handler is remembered in this item's composition, while the
            // delete handler is rebuilt on every recomposition.
            WorkflowSelectionBar(
                selectedCount = selectedCount,
                totalCount = viewModel.workflows.size,
                onDeleteSelected = deleteSelectedWorkflowsAction(viewModel, selectedWorkflowIds),
                onClearSelection = remember { clearSelectedWorkflowsAction(selectedWorkflowIds) },
            )
        }
    }

    // Keying by id ties each card's state to its workflow when the list changes, so ids must be
    // unique, as duplicate keys fail.
    items(viewModel.workflows, key = { it.id }) { workflow ->
        val isSelected = selectedWorkflowIds.value.contains(workflow.id)
        WorkflowCard(
            workflow = workflow,
            onClick = {
                if (isSelectionMode.value) {
                    // A new set is assigned instead of mutating, so the state changes and
                    // recomposes; the toggle uses isSelected as read when this card last composed.
                    selectedWorkflowIds.value =
                        if (isSelected) {
                            selectedWorkflowIds.value - workflow.id
                        } else {
                            selectedWorkflowIds.value + workflow.id
                        }
                } else {
                    onNavigateToDetail(workflow.id)
                }
            },
            isSelectionMode = isSelectionMode.value,
            isSelected = isSelected,
            onSelectionChange = { checked ->
                selectedWorkflowIds.value =
                    if (checked) {
                        selectedWorkflowIds.value + workflow.id
                    } else {
                        selectedWorkflowIds.value - workflow.id
                    }
            },
        )
    }
}
