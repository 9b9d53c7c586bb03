/*
 * Builds a callback asking the view model to hide the search settings dialog.
 */
package com.ai.assistance.operit.ui.features.memory.screens

import com.ai.assistance.operit.ui.features.memory.viewmodel.MemoryViewModel

internal fun SearchSettingsDialogDismiss(
    viewModel: MemoryViewModel
) = {
    viewModel.showSearchSettingsDialog(false)
}
