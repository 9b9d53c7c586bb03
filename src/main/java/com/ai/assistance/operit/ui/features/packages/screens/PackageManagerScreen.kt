/*
 * Shows the package manager: a tabbed Scaffold over tool packages, plugin containers, MCP, skills
 * and the market, with floating buttons for the quick plugin creator and for importing a package
 * file. All package data lives in remembered states filled from a PackageManagerSnapshot, which is
 * read on Dispatchers.IO at start, after a delete and after a successful quick plugin setup, while
 * an import builds one from its result; apply copies any of these into the states. Package
 * switches update visibleImportedPackages at once and reconcile it with importedPackages once the
 * background change returns. The plugin tab orders containers by an order saved in ApiPreferences,
 * and each drag step writes the new order back.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import com.ai.assistance.operit.ui.common.icons.rememberLogoPainter
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.foundation.Image
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.PackageTool
import com.ai.assistance.operit.core.tools.ToolPackage
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.PackageManager.ToolPkgContainerDetails
import com.ai.assistance.operit.core.tools.packTool.PackageManager.ToolPkgLogoBytes
import com.ai.assistance.operit.data.model.ToolResult
import com.ai.assistance.operit.data.preferences.ApiPreferences
import com.ai.assistance.operit.ui.features.packages.dialogs.PackageDetailsDialog
import com.ai.assistance.operit.ui.features.packages.dialogs.QuickPluginCreatorDialog
import com.ai.assistance.operit.ui.features.packages.dialogs.ScriptExecutionDialog
import com.ai.assistance.operit.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * Tag for AppLogger calls on this screen.
 */
private const val TAG = "PackageManagerScreen"

/** Everything the screen shows, read from the package manager (call off the main thread). */
internal data class PackageManagerSnapshot(
    val availablePackages: Map<String, ToolPackage>,
    val containers: Map<String, ToolPkgContainerDetails>,
    val enabledPackages: List<String>,
    val packageLoadErrors: Map<String, String>
)

/**
 * Makes four blocking reads of the package manager; containers are keyed by packageName, so with
 * duplicate names associateBy keeps the last one.
 */
internal fun readPackageManagerSnapshot(packageManager: PackageManager, context: android.content.Context) =
    PackageManagerSnapshot(
        availablePackages = packageManager.getAvailablePackages(),
        containers = packageManager.getToolPkgPluginContainerDetails(context).associateBy { it.packageName },
        enabledPackages = packageManager.getEnabledPackageNames(),
        packageLoadErrors = packageManager.getPackageLoadErrors()
    )

/** Plugin containers in the saved order; containers the order does not name follow by name. */
internal fun orderPluginEntries(
    containers: Map<String, ToolPkgContainerDetails>,
    savedOrder: List<String>
): List<Map.Entry<String, ToolPkgContainerDetails>> {
    // If a name appears twice in savedOrder, associate keeps its last index.
    val position = savedOrder.withIndex().associate { it.value to it.index }
    // With savedOrder [b, a] and containers a, b, c, the positions are b=0, a=1 and
    // c=Int.MAX_VALUE, giving b, a, c; unlisted containers sort by key among themselves, and saved
    // names without a container are ignored.
    return containers.entries.sortedWith(compareBy({ position[it.key] ?: Int.MAX_VALUE }, { it.key }))
}

/**
 * Tool packages and plugin containers: switch each on or off, open its details (tools, subpackages,
 * runtime monitor) and run a tool, import a package file from storage, and drag plugins into the
 * order they load in.
 */
@Composable
fun PackageManagerScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so these instances stay fixed for the life of this composition.
    val toolHandler = remember { AIToolHandler.getInstance(context) }
    val packageManager = remember { toolHandler.getOrCreatePackageManager() }
    val apiPreferences = remember { ApiPreferences.getInstance(context) }
    val snackbarHostState = remember { SnackbarHostState() }

    val availablePackages = remember { mutableStateOf<Map<String, ToolPackage>>(emptyMap()) }
    val containers = remember { mutableStateOf<Map<String, ToolPkgContainerDetails>>(emptyMap()) }
    // The last enabled list confirmed by the package manager.
    val importedPackages = remember { mutableStateOf<List<String>>(emptyList()) }
    // What the package switches show; it may run ahead of importedPackages while a change is in
    // flight.
    val visibleImportedPackages = remember { mutableStateOf<List<String>>(emptyList()) }
    val packageLoadErrors = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Only the selected tab survives a configuration change; the other states here are plain
    // remember.
    val selectedTab = rememberSaveable { mutableStateOf(0) }
    val selectedPackage = remember { mutableStateOf<String?>(null) }
    // Package name and tool to run; a non-null value opens ScriptExecutionDialog.
    val runningTool = remember { mutableStateOf<Pair<String, PackageTool>?>(null) }
    // Origin text from the last import; a non-null value opens the origin dialog.
    val marketOrigin = remember { mutableStateOf<String?>(null) }
    val showQuickPluginCreator = remember { mutableStateOf(false) }
    val quickPluginRequirement = remember { mutableStateOf("") }
    val quickPluginSetupRunning = remember { mutableStateOf(false) }
    val quickPluginSetupResult = remember { mutableStateOf<ToolResult?>(null) }
    // Stays empty until the preference flow emits, so plugins first appear sorted by name alone.
    val pluginOrder by apiPreferences.pluginOrderFlow.collectAsState(initial = emptyList())

    // toList gives the visible list its own instance rather than sharing the confirmed one.
    fun apply(snapshot: PackageManagerSnapshot) {
        availablePackages.value = snapshot.availablePackages
        containers.value = snapshot.containers
        importedPackages.value = snapshot.enabledPackages
        visibleImportedPackages.value = snapshot.enabledPackages.toList()
        packageLoadErrors.value = snapshot.packageLoadErrors
    }

    LaunchedEffect(Unit) {
        // The read runs on IO and apply runs back on the composition's dispatcher; until then
        // every list is empty.
        apply(withContext(Dispatchers.IO) { readPackageManagerSnapshot(packageManager, context) })
    }

    // A null uri means the picker was cancelled, and nothing happens.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            scope.launch {
                try {
                    // Takes the queried name, else the last path segment after its last '/', so
                    // "x/tool.js" gives "tool.js", else "package.js".
                    val fileName = withContext(Dispatchers.IO) { queryPackageFileName(context, uri) }
                        ?: uri.lastPathSegment?.substringAfterLast('/')
                        ?: "package.js"
                    // The import result replaces all package state through apply instead of a
                    // fresh read.
                    val result = withContext(Dispatchers.IO) { importPackageFile(context, uri, fileName, packageManager) }
                    apply(
                        PackageManagerSnapshot(
                            result.allAvailablePackages,
                            result.externalToolPkgContainers,
                            result.enabledPackages,
                            result.packageLoadErrors
                        )
                    )
                    marketOrigin.value = result.marketOrigin
                    // Only newly changed load errors are appended, one "name: message" per line.
                    val newErrors = result.changedPackageLoadErrors.entries.joinToString("\n") { "${it.key}: ${it.value}" }
                    // showSnackbar suspends until the snackbar is dismissed, so this coroutine
                    // waits.
                    snackbarHostState.showSnackbar(if (newErrors.isBlank()) result.message else result.message + "\n" + newErrors)
                } catch (e: Exception) {
                    AppLogger.e(TAG, "Failed to import package file", e)
                    snackbarHostState.showSnackbar(e.message ?: e.javaClass.simpleName)
                }
            }
        }
    }

    // Optimistic step: the switch moves at once by adding or removing the name before the real
    // change runs.
    val onTogglePackage: (String, Boolean) -> Unit = { packageName, isChecked ->
        visibleImportedPackages.value =
            if (isChecked) visibleImportedPackages.value + packageName else visibleImportedPackages.value - packageName
        scope.launch {
            try {
                // applyPackageEnabledState's returned list becomes the confirmed enabled list.
                importedPackages.value = withContext(Dispatchers.IO) {
                    applyPackageEnabledState(isChecked, packageManager, packageName)
                }
                // Resyncs the visible list with what the package manager reports.
                visibleImportedPackages.value = importedPackages.value.toList()
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to change package $packageName", e)
                // On failure the visible list falls back to the last confirmed one, undoing the
                // optimistic change.
                visibleImportedPackages.value = importedPackages.value
            }
        }
    }
    // setPluginEnabled gets both lists and the snackbar; containers are re-read only after it
    // returns, so their enabled flags reflect the change.
    val onTogglePlugin: (ToolPkgContainerDetails, Boolean) -> Unit = { details, isChecked ->
        scope.launch {
            setPluginEnabled(importedPackages, visibleImportedPackages, isChecked, snackbarHostState, context, packageManager, details)
            containers.value = withContext(Dispatchers.IO) {
                packageManager.getToolPkgPluginContainerDetails(context).associateBy { it.packageName }
            }
        }
    }

    // The title order must match the when branches below: indices 0 to 3 are packages, plugins,
    // MCP and skills, and anything else is the market.
    val tabTitles = listOf(stringResource(R.string.pkg_tab_packages), stringResource(R.string.pkg_tab_plugins), stringResource(R.string.pkg_tab_mcp), stringResource(R.string.pkg_tab_skills), stringResource(R.string.pkg_tab_market))
    val importLabel = stringResource(R.string.pkg_import_package)
    val quickPluginLabel = stringResource(R.string.quick_plugin_creator_title)
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState, snackbar = `ComposableSingletons$PackageManagerScreenKt`.`lambda$-1411019758`) },
        floatingActionButton = {
            Column(horizontalAlignment = Alignment.End) {
                // Clearing the old result keeps a previous outcome from showing when the creator
                // is reopened.
                SmallFloatingActionButton(onClick = { quickPluginSetupResult.value = null; showQuickPluginCreator.value = true }) {
                    Icon(Icons.Default.Build, contentDescription = quickPluginLabel)
                }
                FloatingActionButton(onClick = { importLauncher.launch(arrayOf("*/*")) }) {
                    Icon(Icons.Default.Add, contentDescription = importLabel)
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            TabRow(selectedTabIndex = selectedTab.value) {
                tabTitles.forEachIndexed { index, title ->
                    Tab(selected = selectedTab.value == index, onClick = { selectedTab.value = index }, text = { Text(title) })
                }
            }
            when (selectedTab.value) {
                // Hides every package that is a subpackage of some container; a container with
                // subpackages [x] hides x from this tab.
                0 -> PackageTabContent(
                    packages = availablePackages.value.filterKeys { name ->
                        containers.value.values.none { c -> c.subpackages.any { it.packageName == name } }
                    },
                    enabledPackages = visibleImportedPackages.value,
                    packageLoadErrors = packageLoadErrors.value,
                    onPackageClick = { selectedPackage.value = it },
                    onTogglePackage = onTogglePackage
                )
                1 -> PluginTabContent(
                    containers = containers.value,
                    savedOrder = pluginOrder,
                    onPluginClick = { selectedPackage.value = it },
                    onTogglePlugin = onTogglePlugin,
                    loadPluginLogo = { readPluginLogoBytes(packageManager, it) },
                    onOrderChange = { order -> scope.launch { persistPluginOrder(apiPreferences, order) } }
                )
                2 -> MCPConfigScreen()
                3 -> SkillConfigScreen()
                else -> UnifiedMarketScreen()
            }
        }
    }

    // The description comes from the tool package, else from the container, else is empty.
    selectedPackage.value?.let { packageName ->
        PackageDetailsDialog(
            packageName = packageName,
            packageDescription = availablePackages.value[packageName]?.description?.resolve()
                ?: containers.value[packageName]?.description.orEmpty(),
            packageManager = packageManager,
            onRunScript = { name, tool -> runningTool.value = name to tool },
            onDismiss = { selectedPackage.value = null },
            onDeletePackage = {
                selectedPackage.value = null
                scope.launch {
                    // Delete and re-read share one IO block so the snapshot already reflects the
                    // deletion; the dialog is closed before it starts.
                    apply(withContext(Dispatchers.IO) {
                        packageManager.deletePackage(packageName)
                        readPackageManagerSnapshot(packageManager, context)
                    })
                }
            }
        )
    }
    // Dismissing ScriptExecutionDialog clears the pair and closes it.
    runningTool.value?.let { (packageName, tool) ->
        ScriptExecutionDialog(packageName, tool, toolHandler, packageManager) { runningTool.value = null }
    }
    if (showQuickPluginCreator.value) {
        QuickPluginCreatorDialog(
            requirement = quickPluginRequirement.value,
            onRequirementChange = { quickPluginRequirement.value = it },
            running = quickPluginSetupRunning.value,
            setupResult = quickPluginSetupResult.value,
            onConfirm = {
                scope.launch {
                    // A blank requirement only shows a snackbar and starts nothing.
                    if (quickPluginRequirement.value.isBlank()) {
                        showQuickPluginRequirementEmpty(snackbarHostState, context)
                        return@launch
                    }
                    // Set before the request so the dialog shows it is running.
                    quickPluginSetupRunning.value = true
                    try {
                        // If the request fails, the flag is reset here; otherwise
                        // runQuickPluginSetup gets the running and result states and manages them.
                        requestQuickPlugin(context, quickPluginRequirement.value)
                    } catch (e: Exception) {
                        AppLogger.e(TAG, "Quick plugin request failed", e)
                        quickPluginSetupRunning.value = false
                        snackbarHostState.showSnackbar(e.message ?: e.javaClass.simpleName)
                        return@launch
                    }
                    runQuickPluginSetup(context, packageManager, toolHandler, quickPluginSetupRunning, quickPluginSetupResult, snackbarHostState)
                }
            },
            onDismiss = { showQuickPluginCreator.value = false }
        )
    }
    // Runs each time a new result is set; only a success refreshes the packages, clears the
    // requirement and closes the creator, so a failure leaves the dialog and its text open.
    LaunchedEffect(quickPluginSetupResult.value) {
        if (quickPluginSetupResult.value?.success == true) {
            apply(withContext(Dispatchers.IO) { readPackageManagerSnapshot(packageManager, context) })
            quickPluginRequirement.value = ""
            showQuickPluginCreator.value = false
        }
    }
    marketOrigin.value?.let { origin ->
        AlertDialog(
            onDismissRequest = { marketOrigin.value = null },
            title = `ComposableSingletons$PackageManagerScreenKt`.`lambda$-770762007`,
            text = { Text(origin) },
            confirmButton = {
                TextButton(onClick = { marketOrigin.value = null }, content = `ComposableSingletons$PackageManagerScreenKt`.`lambda$143376400`)
            }
        )
    }
}

@Composable
private fun PackageTabContent(
    packages: Map<String, ToolPackage>,
    enabledPackages: List<String>,
    packageLoadErrors: Map<String, String>,
    onPackageClick: (String) -> Unit,
    onTogglePackage: (String, Boolean) -> Unit
) {
    // The 88dp bottom padding keeps the last rows clear of the floating buttons.
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 88.dp)) {
        // Package names are the item keys, so each row keeps its state when the map changes.
        items(packages.values.toList(), key = { it.name }) { pkg ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onPackageClick(pkg.name) }.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(pkg.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
                    Text(
                        pkg.description.resolve(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The switch reads the visible list, so it moves at once on a tap.
                Switch(checked = pkg.name in enabledPackages, onCheckedChange = { onTogglePackage(pkg.name, it) })
            }
            `ComposableSingletons$PackageManagerScreenKt`.`lambda$137109700`()
        }
        // Error rows follow the package rows; the "error:" prefix keeps their keys from clashing
        // with package names.
        items(packageLoadErrors.entries.toList(), key = { "error:" + it.key }) { error ->
            Text(
                text = "${error.key}: ${error.value}",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/** The body of a plugin card: logo, name, version and description, and the enable switch. */
@Composable
internal fun pluginTabContentRememberCardBody(
    isEnabled: Boolean,
    onTogglePlugin: (ToolPkgContainerDetails, Boolean) -> Unit,
    details: ToolPkgContainerDetails,
    logoPainter: Painter?,
): @Composable ColumnScope.() -> Unit = remember(isEnabled, onTogglePlugin, details, logoPainter) {
    {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The logo and its spacer appear only when a painter exists.
            if (logoPainter != null) {
                Image(painter = logoPainter, contentDescription = null, modifier = Modifier.size(36.dp))
                Spacer(modifier = Modifier.width(12.dp))
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(details.displayName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
                // Blank parts are dropped, so version "1.2" with a blank author shows just "1.2".
                Text(
                    listOf(details.version, details.author).filter { it.isNotBlank() }.joinToString(" · "),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                if (details.description.isNotBlank()) {
                    Text(details.description, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            Switch(checked = isEnabled, onCheckedChange = { onTogglePlugin(details, it) })
        }
    }
}

/** Plugin containers as a list that a long press drags into a new order, which is saved. */
@Composable
internal fun PluginTabContent(
    containers: Map<String, ToolPkgContainerDetails>,
    savedOrder: List<String>,
    onPluginClick: (String) -> Unit,
    onTogglePlugin: (ToolPkgContainerDetails, Boolean) -> Unit,
    loadPluginLogo: suspend (String) -> ToolPkgLogoBytes?,
    onOrderChange: (List<String>) -> Unit
) {
    // A local copy of the order, so a drag can rearrange the list before the saved order changes.
    val orderedEntries: MutableState<List<Map.Entry<String, ToolPkgContainerDetails>>> =
        remember { mutableStateOf(emptyList()) }
    // Rebuilds the list whenever the containers or the saved order change, which replaces any
    // local drag order with the sorted one.
    LaunchedEffect(containers, savedOrder) { orderedEntries.value = orderPluginEntries(containers, savedOrder) }
    val lazyListState = rememberLazyListState()
    // Each move step removes the item at from and inserts it at to, so [a, b, c] moving 0 to 2
    // becomes [b, c, a]; every step passes the full key list to onOrderChange.
    val reorderState = rememberReorderableLazyListState(lazyListState) { from, to ->
        val moved = orderedEntries.value.toMutableList().apply { add(to.index, removeAt(from.index)) }
        orderedEntries.value = moved
        onOrderChange(moved.map { it.key })
    }
    val entries = orderedEntries.value
    LazyColumn(
        state = lazyListState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 88.dp)
    ) {
        items(
            count = entries.size,
            key = PluginTabContentKeyLambda({ _, entry -> entry.key }, entries),
            contentType = PluginTabContentContentTypeLambda(entries)
        ) { index ->
            val entry = entries[index]
            val details = entry.value
            // Keyed on details, so the logo reloads when the container changes; it stays null
            // until loading finishes.
            val logo by produceState<ToolPkgLogoBytes?>(null, details) {
                pluginTabLogoState(details, entry.key, loadPluginLogo)
            }
            val logoPainter = rememberLogoPainter(entry.key, logo?.bytes, logo?.mimeType, null, 36.dp)
            // The key must match the LazyColumn item key so the reorder state can follow the
            // dragged item.
            ReorderableItem(
                reorderState,
                key = entry.key,
                content = { isDragging -> PluginTabContentReorderableItem(
                    index = index,
                    onPluginClick = onPluginClick,
                    packageName = entry.key,
                    isEnabled = details.enabled,
                    onTogglePlugin = onTogglePlugin,
                    details = details,
                    logoPainter = logoPainter,
                    orderedEntries = orderedEntries
                )(this, isDragging) }
            )
        }
    }
}
