/*
 * A no-argument click handler that sets the shared delete-confirmation flag to true, with no other
 * effect.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmAction(
        private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = true
    }
}
