package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import androidx.compose.runtime.MutableState

/** Selects a test and opens its details dialog */
fun selectTestForDetails(
        selectedTestForDetails: MutableState<ToolTest?>,
        showDialog: MutableState<Boolean>
): (ToolTest) -> Unit = {
    selectedTestForDetails.value = it
    showDialog.value = true
}
