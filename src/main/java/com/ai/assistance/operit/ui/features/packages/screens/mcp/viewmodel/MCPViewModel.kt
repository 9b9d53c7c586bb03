/*
 * Tracks the most recent MCP server operation for the screen: installing from a repository or a
 * zip, uninstalling, or deploying. Each of these goes through run, which records the server name
 * and operation, resets the result, shows Preparing, then launches the repository call. Installs
 * push progress into installProgress, and the final InstallResult replaces null when the call
 * returns. clearInstallState returns both flows to null. addRemoteServer skips this tracking.
 */
package com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.mcp.InstallProgress
import com.ai.assistance.operit.data.mcp.InstallResult
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Installs, removes and registers MCP servers for the MCP screen, with the progress of the running operation. */
class MCPViewModel(private val repository: MCPRepository) : ViewModel() {
    private val _installProgress = MutableStateFlow<InstallProgress?>(null)
    val installProgress: StateFlow<InstallProgress?> = _installProgress.asStateFlow()
    private val _installResult = MutableStateFlow<InstallResult?>(null)
    val installResult: StateFlow<InstallResult?> = _installResult.asStateFlow()
    private val _currentServerName = MutableStateFlow("")
    val currentServerName: StateFlow<String> = _currentServerName.asStateFlow()
    /**
     * Starts as the import label, so a screen shown before any operation names an import.
     */
    private val _currentOperation = MutableStateFlow(R.string.import_action)
    /** The string resource naming the operation that ran last (import, uninstall, deploy). */
    val currentOperation: StateFlow<Int> = _currentOperation.asStateFlow()

    fun addRemoteServer(metadata: MCPLocalServer.PluginMetadata) {
        // No name, progress or result is recorded, so the screen gets no feedback from this call.
        viewModelScope.launch { repository.addRemoteServer(metadata) }
    }

    fun installServerWithObject(metadata: MCPLocalServer.PluginMetadata) = run(metadata.name) {
        repository.installFromRepository(metadata) { _installProgress.value = it }
    }

    fun installServerFromZip(metadata: MCPLocalServer.PluginMetadata, zipPath: String) = run(metadata.name) {
        repository.installFromZip(metadata, zipPath) { _installProgress.value = it }
    }

    /**
     * Uninstall reports no progress, so installProgress stays at Preparing until the result
     * arrives.
     */
    fun uninstallServer(pluginId: String) = run(pluginId, R.string.mcp_uninstall) { repository.uninstall(pluginId) }

    /** Connects to the plugin's server and registers its tools with the AI tool handler. */
    fun deployServer(pluginId: String, handler: AIToolHandler) = run(pluginId, R.string.mcp_deploy) {
        // A registration exception becomes an Error carrying its message or class name, and
        // success carries an empty path.
        runCatching { repository.registerTools(pluginId, handler) }
            .fold({ InstallResult.Success("") }, { InstallResult.Error(it.message ?: it.javaClass.simpleName) })
    }

    fun clearInstallState() {
        _installProgress.value = null
        _installResult.value = null
    }

    /**
     * The result is reset to null before launching, so observers can tell the new run from the
     * previous one. Progress starts at Preparing even for operations that never report progress.
     */
    private fun run(name: String, operation: Int = R.string.import_action, block: suspend () -> InstallResult) {
        _currentServerName.value = name
        _currentOperation.value = operation
        _installResult.value = null
        _installProgress.value = InstallProgress.Preparing
        // The result is written only when the block returns. If the view model is cleared first,
        // viewModelScope cancels the block and no result is set.
        viewModelScope.launch { _installResult.value = block() }
    }
}
