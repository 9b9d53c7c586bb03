/*
 * Handles picking an action type: stores the chosen string, then closes the dropdown, so one click
 * both selects and dismisses.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

internal class NodeDialogActionTypeSelectLambda(
    private val actionType: MutableState<String>,
    private val actionTypeExpanded: MutableState<Boolean>
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        actionType.value = it
        actionTypeExpanded.value = false
    }
}
