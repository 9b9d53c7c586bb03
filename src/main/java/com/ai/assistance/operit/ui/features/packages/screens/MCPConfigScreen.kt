/*
 * Builds the MCP server management screen and the helpers it hands work to. MCPConfigScreen
 * collects the config from MCPLocalServer and the installed ids from MCPRepository. It lists every
 * id found in the config's metadata or server entries. All dialog and input state is held as
 * remembered MutableState objects, which are passed down to the row, the import dialog and the
 * action helpers that write them. Imports and added plugins write to MCPLocalServer or
 * MCPViewModel, and then syncMcpInstalledStatus refreshes the installed set while isRefreshing is
 * raised. lockedPluginOrder pins ids added through imports to the top of the list in the order
 * they arrived, ahead of the rest in sorted order.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.Tune
import android.app.Application
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.api.GitHubIssue
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPMarketViewModel
import com.ai.assistance.operit.ui.features.packages.screens.mcp.components.MCPEnvironmentVariablesDialog
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository
import com.ai.assistance.operit.ui.features.packages.dialogs.MCPPackageDetailsDialog
import com.ai.assistance.operit.ui.features.packages.screens.mcp.components.MCPInstallProgressDialog
import com.ai.assistance.operit.ui.features.packages.screens.mcp.viewmodel.MCPViewModel
import com.ai.assistance.operit.ui.main.syncMcpInstalledStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** A plugin of the MCP config as the screen shows it: its metadata, or one made from its server entry. */
fun getPluginAsServer(
    pluginId: String,
    mcpRepository: MCPRepository,
    mcpConfig: MCPLocalServer.MCPConfig,
    installedPluginIds: Set<String>,
    context: Context
): MCPLocalServer.PluginMetadata? {
    // Stored metadata wins when it exists. Otherwise a server entry becomes minimal metadata named
    // after its id, typed "remote" when it has a url and "local" otherwise. With neither, the
    // function returns null.
    val server = mcpConfig.mcpServers[pluginId]
    val metadata = mcpConfig.pluginMetadata[pluginId]
        ?: server?.let {
            MCPLocalServer.PluginMetadata(
                id = pluginId,
                name = pluginId,
                type = if (it.url != null) "remote" else "local",
                endpoint = it.url
            )
        }
        ?: return null
    // The plugin counts as installed if the repository's set lists the id or the metadata already
    // says so. The set can turn the flag on but never off.
    return metadata.copy(isInstalled = pluginId in installedPluginIds || metadata.isInstalled)
}

/** Re-reads a plugin's running / runtime-ready flags on each server-status change. */
class ServerStatusCollector(
    private val pluginId: String,
    private val runningState: MutableState<Boolean>,
    private val deployState: MutableState<Boolean>,
    private val mcpLocalServer: MCPLocalServer
) : FlowCollector<Map<String, MCPLocalServer.ServerStatus>> {
    /**
     * The status map passed in is not read. Each emission only triggers a fresh read of both flags
     * for this one plugin from mcpLocalServer.
     */
    override suspend fun emit(value: Map<String, MCPLocalServer.ServerStatus>) {
        runningState.value = mcpLocalServer.isServerLikelyRunning(pluginId)
        deployState.value = mcpLocalServer.isPluginRuntimeReady(pluginId)
    }
}

/** Ends an import: the submit button is usable again. */
internal class MCPConfigImportFinished(private val isImporting: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isImporting.value = false
    }
}

/** Merges the config JSON of the import dialog into the MCP config, then refreshes the list. */
internal fun MCPConfigImportCoroutine(
    mcpLocalServer: MCPLocalServer,
    context: Context,
    configJsonInput: MutableState<String>,
    pluginNameInput: MutableState<String>,
    mcpRepository: MCPRepository,
    isRefreshing: MutableState<Boolean>,
    lockedPluginOrder: MutableState<List<String>>,
    showImportDialog: MutableState<Boolean>,
    isImporting: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    try {
        // The merge comes first. If it throws, every step below in the try is skipped, so the
        // dialog stays open with the JSON still in it, and the catch shows the failure toast.
        val ids = mcpLocalServer.mergeConfigJson(configJsonInput.value)
        isRefreshing.value = true
        syncMcpInstalledStatus(mcpRepository)
        // This appends the merged ids that are not yet locked, in the order the merge returned
        // them. For example, locked [a] with merged ids [b, a] becomes [a, b].
        lockedPluginOrder.value = lockedPluginOrder.value + ids.filter { it !in lockedPluginOrder.value }
        // The inputs are cleared and the dialog closed only after a successful merge and refresh.
        configJsonInput.value = ""
        pluginNameInput.value = ""
        showImportDialog.value = false
        Toast.makeText(context, context.getString(R.string.mcp_operation_success, context.getString(R.string.mcp_merge_config)), Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // An exception with a null message shows the failure text with an empty reason.
        Toast.makeText(context, context.getString(R.string.mcp_operation_failed, e.message ?: ""), Toast.LENGTH_SHORT).show()
    } finally {
        // The finally block lowers both flags in every outcome, cancellation included, so neither
        // the list nor the submit button is left busy.
        isRefreshing.value = false
        MCPConfigImportFinished(isImporting)()
    }
}

/** Waits (up to a minute) until an added plugin shows up, then refreshes the installed list and keeps its place. */
internal fun awaitPluginVisible(
    scope: CoroutineScope,
    pendingPluginId: MutableState<String?>,
    mcpRepository: MCPRepository,
    isRefreshing: MutableState<Boolean>,
    lockedPluginOrder: MutableState<List<String>>,
    mcpLocalServer: MCPLocalServer,
    pluginId: String,
    onFinished: () -> Unit
) {
    // The id is set before the launch and cleared in finally, so it is non-null exactly while the
    // wait below runs.
    pendingPluginId.value = pluginId
    scope.launch {
        try {
            // This calls the two-argument awaitPluginVisible overload, not this function.
            // withTimeoutOrNull returns null after 60 000 ms instead of throwing, so a plugin that
            // never shows up still reaches the refresh and the ordering step.
            withTimeoutOrNull(60_000) { awaitPluginVisible(mcpLocalServer, pluginId) }
            isRefreshing.value = true
            syncMcpInstalledStatus(mcpRepository)
            // Unlike the JSON import, which appends every merged id, this path appends only this
            // one id, and only if it is not already locked.
            if (pluginId !in lockedPluginOrder.value) lockedPluginOrder.value = lockedPluginOrder.value + pluginId
        } finally {
            isRefreshing.value = false
            pendingPluginId.value = null
            // onFinished runs after the flags are reset, whether the wait ended, timed out or was
            // cancelled with scope.
            onFinished()
        }
    }
}

/** MCP servers: the configured ones with their switches and status; import by repository, zip, remote endpoint or config JSON. */
@Composable
fun MCPConfigScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the first instance for this composition instead of calling getInstance on
    // every recomposition.
    val mcpLocalServer = remember { MCPLocalServer.getInstance(context) }
    val mcpRepository = remember { MCPRepository.getInstance(context) }
    // The initializer runs only when the owner has no MCPViewModel yet. Later recompositions get
    // the same instance.
    val viewModel: MCPViewModel = viewModel { MCPViewModel(mcpRepository) }
    val mcpConfig by mcpLocalServer.mcpConfig.collectAsState()
    val installedPluginIds by mcpRepository.installedPluginIds.collectAsState()
    val installProgress by viewModel.installProgress.collectAsState()
    val installResult by viewModel.installResult.collectAsState()
    val currentServerName by viewModel.currentServerName.collectAsState()

    // All dialog and form state is kept as MutableState objects rather than delegated values,
    // because the helper classes and functions receive these same objects and write to them.
    val showImportDialog = remember { mutableStateOf(false) }
    val importTabIndex = remember { mutableStateOf(0) }
    val repoUrlInput = remember { mutableStateOf("") }
    val pluginNameInput = remember { mutableStateOf("") }
    val zipFilePath = remember { mutableStateOf("") }
    val remoteEndpointInput = remember { mutableStateOf("") }
    // The default connection type is "httpStream", one of the two choices the import dialog
    // offers.
    val remoteConnectionType = remember { mutableStateOf("httpStream") }
    val remoteConnectionTypeExpanded = remember { mutableStateOf(false) }
    val remoteBearerToken = remember { mutableStateOf("") }
    val configJsonInput = remember { mutableStateOf("") }
    val isImporting = remember { mutableStateOf(false) }
    val isRefreshing = remember { mutableStateOf(false) }
    // This starts empty, so until something is imported the list is simply the sorted id set.
    val lockedPluginOrder = remember { mutableStateOf<List<String>>(emptyList()) }
    val pendingPluginId = remember { mutableStateOf<String?>(null) }
    val selectedPluginForToolDetails = remember { mutableStateOf<MCPLocalServer.PluginMetadata?>(null) }
    val editingEnvPluginId = remember { mutableStateOf<String?>(null) }
    val currentOperation by viewModel.currentOperation.collectAsState()
    val editingRemoteServer = remember { mutableStateOf<MCPLocalServer.PluginMetadata?>(null) }
    val showRemoteEditDialog = remember { mutableStateOf(false) }
    val pluginToDeploy = remember { mutableStateOf<String?>(null) }
    val showDeployConfirmDialog = remember { mutableStateOf(false) }
    val selectedPluginId = remember { mutableStateOf<String?>(null) }
    val pluginConfigJson = remember { mutableStateOf("") }
    val selectedPluginForDetails = remember { mutableStateOf<MCPLocalServer.PluginMetadata?>(null) }
    // This is created with remember rather than viewModel(), so it lives only as long as this
    // composition and is rebuilt when the screen enters composition again.
    val marketViewModel = remember { MCPMarketViewModel(context.applicationContext as Application) }
    val showMarket = remember { mutableStateOf(false) }
    val marketIssue = remember { mutableStateOf<GitHubIssue?>(null) }

    // This runs once when the screen first enters composition, refreshing the installed set while
    // isRefreshing is true.
    LaunchedEffect(Unit) {
        isRefreshing.value = true
        syncMcpInstalledStatus(mcpRepository)
        isRefreshing.value = false
    }

    // This takes the union of metadata ids and server ids, with duplicates removed and sorted. For
    // example, metadata {b, a} with servers {a, c} gives [a, b, c].
    val pluginIds = (mcpConfig.pluginMetadata.keys + mcpConfig.mcpServers.keys).toSortedSet()
    // Locked ids that still exist come first, then the remaining ids in sorted order. For example,
    // ids [a, b, c, d] with locked [d, c] give [d, c, a, b]. A locked id removed from the config
    // is skipped but stays in the locked list.
    val orderedIds = lockedPluginOrder.value.filter { it in pluginIds } + pluginIds.filter { it !in lockedPluginOrder.value }
    val addLabel = stringResource(R.string.mcp_add)
    val marketLabel = stringResource(R.string.mcp_market_title)
    // The detail and market screens replace this whole screen, and the early return skips the list
    // and every dialog below. Detail is checked first, so a plugin opened from the market shows
    // its detail. Closing the detail returns to the market, because showMarket is still true.
    marketIssue.value?.let { issue ->
        MCPPluginDetailScreen(issue, marketViewModel) { marketIssue.value = null }
        return
    }
    if (showMarket.value) {
        MCPMarketScreen(marketViewModel, onBack = { showMarket.value = false }, onOpenPlugin = { marketIssue.value = it })
        return
    }
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text = "MCP", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            IconButton(onClick = { showMarket.value = true }) { Icon(Icons.Default.Store, contentDescription = marketLabel) }
            IconButton(onClick = { showImportDialog.value = true }) { Icon(Icons.Default.Add, contentDescription = addLabel) }
        }
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 88.dp)) {
            // Rows are keyed by id, so each row's remembered state follows its plugin when the
            // order changes. An id with no metadata and no server entry returns from the item
            // lambda and draws nothing.
            items(orderedIds, key = { it }) { pluginId ->
                MCPServerRow(
                    plugin = getPluginAsServer(pluginId, mcpRepository, mcpConfig, installedPluginIds, context) ?: return@items,
                    mcpLocalServer = mcpLocalServer,
                    scope = scope,
                    onOpen = ShowToolDetailsAction(pluginId, mcpRepository, mcpConfig, installedPluginIds, context, selectedPluginForToolDetails)::invoke,
                    onDelete = { viewModel.uninstallServer(pluginId) },
                    onEditEnvironment = { editingEnvPluginId.value = pluginId },
                    onEditRemote = EditRemoteServerAction(
                        pluginId, mcpRepository, mcpConfig, installedPluginIds, context, editingRemoteServer, showRemoteEditDialog
                    )::invoke,
                    onDeploy = DeployRequestAction(pluginId, pluginToDeploy, showDeployConfirmDialog)::invoke,
                    onSelect = SelectPluginAction(
                        pluginId, mcpLocalServer, mcpRepository, mcpConfig, installedPluginIds, context,
                        selectedPluginId, pluginConfigJson, selectedPluginForDetails
                    )::invoke
                )
            }
        }
    }

    // The dialog's inputs persist between openings because they live in this screen's state. Only
    // the clear action and a successful JSON merge reset them.
    if (showImportDialog.value) {
        MCPImportDialog(
            submit = MCPConfigSubmitAction(
                scope, context, pluginIds, viewModel, importTabIndex, repoUrlInput, pluginNameInput, zipFilePath,
                remoteEndpointInput, configJsonInput, isImporting, mcpLocalServer, mcpRepository, isRefreshing,
                lockedPluginOrder, showImportDialog, remoteConnectionType, remoteBearerToken, remoteConnectionTypeExpanded,
                pendingPluginId
            ),
            cancel = MCPConfigClearInputsAction(
                repoUrlInput, pluginNameInput, zipFilePath, remoteEndpointInput, remoteConnectionType,
                remoteConnectionTypeExpanded, remoteBearerToken, configJsonInput, showImportDialog
            ),
            importTabIndex = importTabIndex,
            isImporting = isImporting,
            repoUrlInput = repoUrlInput,
            pluginNameInput = pluginNameInput,
            zipFilePath = zipFilePath,
            remoteEndpointInput = remoteEndpointInput,
            remoteConnectionType = remoteConnectionType,
            remoteConnectionTypeExpanded = remoteConnectionTypeExpanded,
            remoteBearerToken = remoteBearerToken,
            configJsonInput = configJsonInput
        )
    }

    // Confirm saves the environment through setServerEnvironment and then closes the dialog.
    // Dismiss closes it without saving.
    editingEnvPluginId.value?.let { pluginId ->
        MCPEnvironmentVariablesDialog(
            initial = mcpLocalServer.getServerEnvironment(pluginId),
            onDismiss = { editingEnvPluginId.value = null },
            onConfirm = { env -> mcpLocalServer.setServerEnvironment(pluginId, env); editingEnvPluginId.value = null }
        )
    }

    selectedPluginForToolDetails.value?.let { plugin ->
        MCPPackageDetailsDialog(plugin, mcpRepository) { selectedPluginForToolDetails.value = null }
    }

    // This is composed on every pass. Whether it shows anything depends on the progress, result
    // and name passed in.
    MCPInstallProgressDialog(
        installProgress = installProgress,
        onDismissRequest = viewModel::clearInstallState,
        result = installResult,
        serverName = currentServerName,
        operationType = stringResource(currentOperation)
    )

    // The dialog needs both a server and the flag to be shown. Closing it clears only the flag.
    // The endpoint and token fields start from the server's saved values and are recomputed when
    // the server id changes.
    editingRemoteServer.value?.takeIf { showRemoteEditDialog.value }?.let { server ->
        val endpoint = remember(server.id) { mutableStateOf(server.endpoint.orEmpty()) }
        val bearerToken = remember(server.id) { mutableStateOf(server.bearerToken.orEmpty()) }
        AlertDialog(
            onDismissRequest = { showRemoteEditDialog.value = false },
            title = { Text(server.name) },
            text = {
                Column {
                    OutlinedTextField(endpoint.value, { endpoint.value = it }, label = { Text("Endpoint URL") }, singleLine = true)
                    OutlinedTextField(bearerToken.value, { bearerToken.value = it }, label = { Text("Bearer token") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    mcpLocalServer.addOrUpdatePlugin(
                        server.copy(endpoint = endpoint.value.trim(), bearerToken = bearerToken.value.trim().ifBlank { null }),
                        (mcpConfig.mcpServers[server.id] ?: MCPLocalServer.ServerConfig()).copy(url = endpoint.value.trim())
                    )
                    showRemoteEditDialog.value = false
                }) { Text(stringResource(R.string.mcp_save)) }
            },
            dismissButton = { TextButton(onClick = { showRemoteEditDialog.value = false }) { Text(stringResource(R.string.mcp_cancel)) } }
        )
    }

    // The Deploy button appears only while the plugin's runtime is not ready. It closes these
    // details first and then raises the deploy confirmation for the same id.
    selectedPluginForDetails.value?.let { plugin ->
        AlertDialog(
            onDismissRequest = { selectedPluginForDetails.value = null },
            title = { Text(plugin.name) },
            text = { Text(pluginConfigJson.value, style = MaterialTheme.typography.bodySmall) },
            confirmButton = { TextButton(onClick = { selectedPluginForDetails.value = null }) { Text(stringResource(R.string.pkg_close)) } },
            dismissButton = {
                if (!mcpLocalServer.isPluginRuntimeReady(plugin.id)) {
                    TextButton(onClick = {
                        selectedPluginForDetails.value = null
                        ShowDeployConfirmAction(plugin.id, pluginToDeploy, showDeployConfirmDialog)()
                    }) { Text(stringResource(R.string.mcp_deploy)) }
                }
            }
        )
    }

    // The dialog shows only while an id is pending and the flag is set. Confirm closes it before
    // calling deployServer with the shared AIToolHandler.
    pluginToDeploy.value?.takeIf { showDeployConfirmDialog.value }?.let { pluginId ->
        AlertDialog(
            onDismissRequest = { showDeployConfirmDialog.value = false },
            title = { Text(stringResource(R.string.mcp_deploy)) },
            text = { Text(pluginId) },
            confirmButton = {
                Button(onClick = {
                    showDeployConfirmDialog.value = false
                    viewModel.deployServer(pluginId, AIToolHandler.getInstance(context))
                }) { Text(stringResource(R.string.mcp_confirm)) }
            },
            dismissButton = { TextButton(onClick = { showDeployConfirmDialog.value = false }) { Text(stringResource(R.string.mcp_cancel)) } }
        )
    }
}

/**
 * Shows one plugin: its name and status line, the environment and delete buttons, an overflow
 * menu, and the enabled switch. Tapping the row itself calls onOpen.
 */
@Composable
private fun MCPServerRow(
    plugin: MCPLocalServer.PluginMetadata,
    mcpLocalServer: MCPLocalServer,
    scope: CoroutineScope,
    onOpen: () -> Unit,
    onDelete: () -> Unit,
    onEditEnvironment: () -> Unit,
    onEditRemote: () -> Unit,
    onDeploy: () -> Unit,
    onSelect: () -> Unit
) {
    // enabled is seeded from isServerEnabled, while running and ready start false until the status
    // observer updates them. All three are keyed on the plugin id, so a reused row does not carry
    // another plugin's values.
    val enabled = remember(plugin.id) { mutableStateOf(mcpLocalServer.isServerEnabled(plugin.id)) }
    val running = remember(plugin.id) { mutableStateOf(false) }
    val ready = remember(plugin.id) { mutableStateOf(false) }
    // These two effects are keyed on the plugin id. Both are cancelled and restarted if the row is
    // shown for a different id.
    LaunchedEffect(plugin.id) { PluginConfigObserver(mcpLocalServer, enabled, plugin.id).observe() }
    LaunchedEffect(plugin.id) { ServerStatusObserver(mcpLocalServer, running, plugin.id, ready).observe() }
    val deleteLabel = stringResource(R.string.pkg_delete)
    val envLabel = stringResource(R.string.mcp_manage_env_variables)
    val moreLabel = stringResource(R.string.more)
    val showMenu = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(plugin.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
            // Null parts are dropped before joining. A local plugin that is installed and not
            // running shows only "local". A remote one that is running and not installed shows its
            // type, endpoint, "running" and "not installed" joined by " · ".
            Text(
                text = listOfNotNull(plugin.type, plugin.endpoint, if (running.value) "running" else null, if (plugin.isInstalled) null else "not installed")
                    .joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        IconButton(onClick = onEditEnvironment) { Icon(Icons.Default.Tune, contentDescription = envLabel) }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = deleteLabel) }
        IconButton(onClick = { showMenu.value = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = moreLabel)
            DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                DropdownMenuItem(text = { Text(stringResource(R.string.pkg_plugin_config_open_action)) }, onClick = { showMenu.value = false; onSelect() })
                // Edit appears only for remote plugins, whose endpoint and token the remote edit
                // dialog changes.
                if (plugin.type == "remote") {
                    DropdownMenuItem(text = { Text(stringResource(R.string.edit)) }, onClick = { showMenu.value = false; onEditRemote() })
                }
                // Deploy appears only while the observer reports the runtime as not ready.
                if (!ready.value) {
                    DropdownMenuItem(text = { Text(stringResource(R.string.mcp_deploy)) }, onClick = { showMenu.value = false; onDeploy() })
                }
            }
        }
        // The switch's position comes from enabled, which this row never sets itself. The handler
        // is given only the scope, the server and the id, not the state.
        Switch(checked = enabled.value, onCheckedChange = EnabledToggleHandler(scope, mcpLocalServer, plugin.id)::invoke)
    }
}

/**
 * Shows a four-tab import dialog. The tab index chooses which fields appear, and the caller
 * supplies the submit, cancel, indicator and button-label behaviour.
 */
@Composable
private fun MCPImportDialog(
    submit: () -> Unit,
    cancel: () -> Unit,
    importTabIndex: MutableState<Int>,
    isImporting: MutableState<Boolean>,
    repoUrlInput: MutableState<String>,
    pluginNameInput: MutableState<String>,
    zipFilePath: MutableState<String>,
    remoteEndpointInput: MutableState<String>,
    remoteConnectionType: MutableState<String>,
    remoteConnectionTypeExpanded: MutableState<Boolean>,
    remoteBearerToken: MutableState<String>,
    configJsonInput: MutableState<String>
) {
    // The tabs are index 0 repository, 1 zip, 2 remote and 3 JSON. The when below and the
    // name-field check rely on this index mapping.
    val tabLabels = listOf("Repository", "Zip", "Remote", "JSON")
    val tabActions = listOf(
        MCPConfigSelectTabZeroAction(importTabIndex),
        MCPConfigSelectTabOneAction(importTabIndex),
        MCPConfigSelectTabTwoAction(importTabIndex),
        MCPConfigSelectTabThreeAction(importTabIndex)
    )
    val indicator = MCPConfigTabIndicator(importTabIndex)
    val submitLabel = MCPConfigSubmitButtonLabel(isImporting, importTabIndex)
    val cancelLabel = stringResource(R.string.mcp_cancel)
    AlertDialog(
        onDismissRequest = cancel,
        title = {
            ScrollableTabRow(selectedTabIndex = importTabIndex.value, indicator = { indicator(it) }, edgePadding = 0.dp) {
                tabLabels.forEachIndexed { index, label ->
                    Tab(selected = importTabIndex.value == index, onClick = tabActions[index], text = { Text(label) })
                }
            }
        },
        text = {
            Column {
                // This is a local composable helper. Each call adds a full-width text field bound
                // to one state, followed by 8 dp of space.
                @Composable
                fun field(state: MutableState<String>, label: String, singleLine: Boolean = true) {
                    OutlinedTextField(
                        value = state.value,
                        onValueChange = { state.value = it },
                        label = { Text(label) },
                        singleLine = singleLine,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // Only the current tab's fields are composed. Values typed under other tabs stay
                // in their states and are not cleared by switching tabs.
                when (importTabIndex.value) {
                    0 -> field(repoUrlInput, "Repository URL")
                    1 -> field(zipFilePath, "Zip file path")
                    2 -> {
                        field(remoteEndpointInput, "Endpoint URL")
                        TextButton(onClick = { remoteConnectionTypeExpanded.value = true }) { Text(remoteConnectionType.value) }
                        DropdownMenu(expanded = remoteConnectionTypeExpanded.value, onDismissRequest = { remoteConnectionTypeExpanded.value = false }) {
                            // These are the only two connection types offered. Picking one stores
                            // it and closes the menu.
                            listOf("httpStream", "sse").forEach { type ->
                                DropdownMenuItem(text = { Text(type) }, onClick = {
                                    remoteConnectionType.value = type
                                    remoteConnectionTypeExpanded.value = false
                                })
                            }
                        }
                        field(remoteBearerToken, "Bearer token")
                    }
                    else -> field(configJsonInput, "{\"mcpServers\": {...}}", singleLine = false)
                }
                // The name field appears under tabs 0 to 2. The JSON tab has no name field.
                if (importTabIndex.value != 3) field(pluginNameInput, "Name")
            }
        },
        confirmButton = { Button(onClick = submit, enabled = !isImporting.value) { submitLabel(this) } },
        dismissButton = { TextButton(onClick = cancel) { Text(cancelLabel) } }
    )
}
