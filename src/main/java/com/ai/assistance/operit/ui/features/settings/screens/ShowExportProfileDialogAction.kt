/*
 * Zero-argument action that shows the export-profile dialog by setting its shared flag to true.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState

class ShowExportProfileDialogAction(
    private val showExportProfileDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowExportProfileDialog(showExportProfileDialog, true)
    }
}
