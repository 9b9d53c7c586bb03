/*
 * Closes the import menu when invoked by setting the shared expanded flag to false.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class DismissImportMenuAction(
    private val importMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        importMenuExpanded.value = false
    }
}
