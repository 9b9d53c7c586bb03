/*
 * Callback that opens the schedule dialog by setting its shared visibility flag to true.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

internal class NodeDialogShowScheduleLambda(
    private val showScheduleDialog: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        showScheduleDialog.value = true
    }
}
