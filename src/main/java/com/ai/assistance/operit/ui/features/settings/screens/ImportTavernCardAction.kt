/*
 * When invoked, first closes the import menu by clearing its shared expanded flag, then runs the
 * supplied import callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class ImportTavernCardAction(
    private val onImportTavernCard: () -> Unit,
    private val importMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        importMenuExpanded.value = false
        onImportTavernCard()
    }
}
