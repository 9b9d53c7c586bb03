/*
 * Text-change callback that copies each new description string straight into the shared state.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.runtime.MutableState

internal class NodeDialogDescriptionLambda(
    private val description: MutableState<String>
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        description.value = it
    }
}
