/*
 * Runs onDelete on the confirmed targets while deleteInProgress is set; selection and dialog clear
 * only if onDelete returns normally, and the flag always resets.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal suspend fun confirmDeleteUnboundWorkspaces(
    targets: Set<String>,
    selectedWorkspaces: MutableState<Set<String>>,
    showDeleteConfirmDialog: MutableState<Boolean>,
    deleteInProgress: MutableState<Boolean>,
    onDelete: suspend (Set<String>) -> Unit
) {
    deleteInProgress.value = true
    try {
        onDelete(targets)
        selectedWorkspaces.value = emptySet()
        showDeleteConfirmDialog.value = false
    } finally {
        deleteInProgress.value = false
    }
}
