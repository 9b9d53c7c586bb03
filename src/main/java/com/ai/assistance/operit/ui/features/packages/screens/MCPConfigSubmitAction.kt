/*
 * Validates the import dialog's inputs for the active tab and starts the matching import, or shows
 * a toast when something is missing. The config JSON tab launches MCPConfigImportCoroutine on the
 * main dispatcher and returns. The other three tabs build one PluginMetadata from the shared
 * state, hand it to the view model, clear the dialog inputs and call awaitPluginVisible with the
 * derived plugin id. Every branch reads and writes the same MutableState objects that the other
 * MCPConfig actions change, so the tab index must already be set when this runs. This class sets
 * isImporting to true and never clears it itself.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MCPConfigSubmitAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val visiblePluginIds: Set<String>,
    private val viewModel: MCPViewModel,
    private val importTabIndex: MutableState<Int>,
    private val repoUrlInput: MutableState<String>,
    private val pluginNameInput: MutableState<String>,
    private val zipFilePath: MutableState<String>,
    private val remoteEndpointInput: MutableState<String>,
    private val configJsonInput: MutableState<String>,
    private val isImporting: MutableState<Boolean>,
    private val mcpLocalServer: MCPLocalServer,
    private val mcpRepository: MCPRepository,
    private val isRefreshing: MutableState<Boolean>,
    private val lockedPluginOrder: MutableState<List<String>>,
    private val showImportDialog: MutableState<Boolean>,
    private val remoteConnectionType: MutableState<String>,
    private val remoteBearerToken: MutableState<String>,
    private val remoteConnectionTypeExpanded: MutableState<Boolean>,
    private val pendingPluginId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Tabs: 0 = repository, 1 = zip file, 2 = remote server, 3 = config JSON
        val isRemoteImport = importTabIndex.value == 2
        val isConfigImport = importTabIndex.value == 3
        // This is true only when the active tab's required fields are all non-blank, and every
        // manual tab needs a plugin name; for example, tab 1 with a zip path but a blank name
        // gives false.
        val canSubmitManual = (importTabIndex.value == 0 && repoUrlInput.value.isNotBlank() && pluginNameInput.value.isNotBlank()) ||
            (importTabIndex.value == 1 && zipFilePath.value.isNotBlank() && pluginNameInput.value.isNotBlank()) ||
            (isRemoteImport && remoteEndpointInput.value.isNotBlank() && pluginNameInput.value.isNotBlank())

        // Config JSON import needs only non-blank JSON and skips the derived-id duplicate check
        // below.
        if (isConfigImport) {
            if (configJsonInput.value.isNotBlank()) {
                // It is raised before launching so the button label switches to its progress state
                // at once.
                isImporting.value = true
                // On the main thread: the coroutine ends with a toast.
                scope.launch(
                    Dispatchers.Main,
                    block = MCPConfigImportCoroutine(
                        mcpLocalServer = mcpLocalServer,
                        context = context,
                        configJsonInput = configJsonInput,
                        pluginNameInput = pluginNameInput,
                        mcpRepository = mcpRepository,
                        isRefreshing = isRefreshing,
                        lockedPluginOrder = lockedPluginOrder,
                        showImportDialog = showImportDialog,
                        isImporting = isImporting
                    )
                )
            } else {
                Toast.makeText(
                    context,
                    context.getString(R.string.mcp_please_enter_config),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Returning here keeps tab 3 out of the manual checks, where canSubmitManual is always
            // false for that index.
            return
        }

        if (!canSubmitManual) {
            val message =
                when (importTabIndex.value) {
                    0 -> context.getString(R.string.enter_repo_link_and_name)
                    1 -> context.getString(R.string.select_zip_and_enter_name)
                    else -> context.getString(R.string.enter_complete_remote_info)
                }

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            return
        }

        // Plugin id is derived from the display name
        val pluginName = pluginNameInput.value.replace(" ", "_").lowercase()
        // The check runs against the derived id, so "My Server" and "my server" both become
        // "my_server" and collide, while characters other than spaces pass through unchanged.
        val pluginAlreadyExists = visiblePluginIds.contains(pluginName)

        if (pluginAlreadyExists) {
            Toast.makeText(
                context,
                context.getString(R.string.plugin_already_exists, pluginNameInput.value),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // This is set only after every validation has passed, so a rejected submit never leaves
        // the button showing progress.
        isImporting.value = true

        // One metadata object serves all three manual tabs, and fields that do not apply to the
        // tab get empty strings or null. Local imports always carry "httpStream" as their
        // connection type, and only remote imports start out marked as installed.
        val metadata =
            MCPLocalServer.PluginMetadata(
                id = pluginName,
                name = pluginNameInput.value,
                description = "",
                logoUrl = "",
                author = "",
                isInstalled = isRemoteImport,
                version = "1.0.0",
                updatedAt = "",
                category = "",
                repoUrl = if (importTabIndex.value == 0) repoUrlInput.value else "",
                type = if (isRemoteImport) "remote" else "local",
                endpoint = if (isRemoteImport) remoteEndpointInput.value else null,
                connectionType = if (isRemoteImport) remoteConnectionType.value else "httpStream",
                bearerToken =
                    if (isRemoteImport && remoteBearerToken.value.isNotBlank()) {
                        // A blank token is stored as null rather than as an empty string.
                        remoteBearerToken.value
                    } else null
            )

        // Only the remote path shows a toast here. The repository path passes just the metadata,
        // and the zip path also passes the selected file path.
        if (isRemoteImport) {
            viewModel.addRemoteServer(metadata)
            Toast.makeText(
                context,
                context.getString(R.string.remote_service_added, metadata.name),
                Toast.LENGTH_SHORT
            ).show()
        } else if (importTabIndex.value == 0) {
            viewModel.installServerWithObject(metadata)
        } else {
            viewModel.installServerFromZip(metadata, zipFilePath.value)
        }

        // These are the same resets as MCPConfigClearInputsAction except configJsonInput, which
        // this manual path never reads.
        repoUrlInput.value = ""
        pluginNameInput.value = ""
        zipFilePath.value = ""
        remoteEndpointInput.value = ""
        remoteConnectionType.value = "httpStream"
        remoteConnectionTypeExpanded.value = false
        remoteBearerToken.value = ""
        showImportDialog.value = false
        // This runs after the dialog is closed and the inputs are cleared. pluginName is passed as
        // the id to wait for, and isImporting travels inside MCPConfigImportFinished as the
        // onFinished callback.
        awaitPluginVisible(
            scope = scope,
            pendingPluginId = pendingPluginId,
            mcpRepository = mcpRepository,
            isRefreshing = isRefreshing,
            lockedPluginOrder = lockedPluginOrder,
            mcpLocalServer = mcpLocalServer,
            pluginId = pluginName,
            onFinished = MCPConfigImportFinished(isImporting)
        )
    }
}
