/*
 * Resets every input of the import dialog held in the shared MutableState objects and closes the
 * dialog, as a no-argument function that can serve as a click handler. Text fields go back to
 * empty, the connection type returns to "httpStream" (the same default MCPConfigSubmitAction
 * restores), and the type dropdown collapses.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

internal class MCPConfigClearInputsAction(
    private val repoUrlInput: MutableState<String>,
    private val pluginNameInput: MutableState<String>,
    private val zipFilePath: MutableState<String>,
    private val remoteEndpointInput: MutableState<String>,
    private val remoteConnectionType: MutableState<String>,
    private val remoteConnectionTypeExpanded: MutableState<Boolean>,
    private val remoteBearerToken: MutableState<String>,
    private val configJsonInput: MutableState<String>,
    private val showImportDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        repoUrlInput.value = ""
        pluginNameInput.value = ""
        zipFilePath.value = ""
        remoteEndpointInput.value = ""
        remoteConnectionType.value = "httpStream"
        remoteConnectionTypeExpanded.value = false
        remoteBearerToken.value = ""
        configJsonInput.value = ""
        showImportDialog.value = false
    }
}
