/*
 * Returns a handler that hides the create dialog by clearing its flag.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

fun hideCreateDialogAction(showCreateDialog: MutableState<Boolean>): () -> Unit {
    return {
        showCreateDialog.value = false
    }
}
