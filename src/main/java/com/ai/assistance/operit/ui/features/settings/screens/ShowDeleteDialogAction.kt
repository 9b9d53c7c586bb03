/*
 * Callable that stores the given string in showDeleteDialog, replacing any earlier value.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialogAction(
    private val showDeleteDialog: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        showDeleteDialog.value = it
    }
}
