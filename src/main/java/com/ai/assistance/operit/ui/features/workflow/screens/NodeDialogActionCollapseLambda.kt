/*
 * Callback that closes the action-type dropdown by writing false into the shared expanded state.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

internal class NodeDialogActionCollapseLambda(
    private val actionTypeExpanded: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        actionTypeExpanded.value = false
    }
}
