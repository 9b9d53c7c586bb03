/*
 * Opens the import menu when invoked by setting the shared expanded flag to true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class OpenImportMenuAction(
    private val importMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        importMenuExpanded.value = true
    }
}
