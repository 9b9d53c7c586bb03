/*
 * Shows the details dialog of a tool package or plugin container and the smaller dialogs it opens.
 * PackageDetailsDialog loads the package data once per package name on the IO dispatcher and keeps
 * it in remembered MutableState holders. The click, toggle and run objects get those same holders
 * and change them from coroutines, and each change recomposes the dialog. Three flags switch the
 * nested dialogs on: the delete confirmation, the subpackage tool list and the runtime monitor.
 * Each nested dialog closes by setting its own flag back to false. The runtime monitor reads a
 * snapshot when it opens, and after its log is cleared it reads the snapshot again.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import android.content.Context
import com.ai.assistance.operit.ui.common.icons.rememberLogoPainter
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.PackageTool
import com.ai.assistance.operit.core.tools.ToolPackage
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.core.tools.packTool.ToolPkgRuntimeMonitor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** One row of a package-details list that draws itself. */
interface PackageContent {
    /**
     * Calling an instance as a function draws its row inside the current composition, so callers
     * can treat rows as plain composable values.
     */
    @Composable
    operator fun invoke()
}

/** Keys subpackage rows by their package name. */
internal object SubpackageKey : (PackageManager.ToolPkgSubpackageInfo) -> Any {
    /**
     * Two subpackages that share a package name produce the same key.
     */
    override fun invoke(subpackage: PackageManager.ToolPkgSubpackageInfo): Any = subpackage.packageName
}

/**
 * Returns exactly the Boolean that setSubpackageEnabled reports for the requested enabled flag;
 * nothing is added or caught here.
 */
internal fun subpackageToggleSuccess(
    packageManager: PackageManager,
    info: PackageManager.ToolPkgSubpackageInfo,
    enabled: Boolean
): Boolean = setSubpackageEnabled(packageManager, info, enabled)

/**
 * Unlike the call in PackageDetailsDialog, this wrapper has no runCatching, so exceptions reach
 * the caller, and it adds no dispatcher switch, so the caller decides the thread.
 */
internal fun loadToolPkgDetails(
    packageManager: PackageManager,
    packageName: String,
    context: Context
): PackageManager.ToolPkgContainerDetails = loadToolPkgContainerDetails(packageManager, packageName, context)

/** The switch of a subpackage row: toggles it through [applySubpackageToggle]. */
internal class PackageSubpackageToggle(
    private val details: PackageManager.ToolPkgContainerDetails,
    private val scope: CoroutineScope,
    private val toolPkgToggleError: MutableState<String?>,
    private val subpackage: PackageManager.ToolPkgSubpackageInfo,
    private val toolPkgDetails: MutableState<PackageManager.ToolPkgContainerDetails?>,
    private val context: Context,
    private val packageManager: PackageManager,
    private val packageName: String
) : (Boolean) -> Unit {
    // The row's state is captured at construction, so the switch callback only supplies the new
    // enabled value and everything else is forwarded unchanged.
    override fun invoke(enabled: Boolean) {
        applySubpackageToggle(details, scope, toolPkgToggleError, subpackage, toolPkgDetails, context, packageManager, packageName, enabled)
    }
}

/** A tap on a subpackage row: loads its tools and opens the subpackage-tools dialog. */
internal class SubpackageItemClick(
    private val scope: CoroutineScope,
    private val toolPkgToggleError: MutableState<String?>,
    private val subpackage: PackageManager.ToolPkgSubpackageInfo,
    private val isLoadingSubpackageTools: MutableState<Boolean>,
    private val packageManager: PackageManager,
    private val subpackageDialogPackageName: MutableState<String?>,
    private val subpackageDialogTitle: MutableState<String>,
    private val subpackageDialogDescription: MutableState<String>,
    private val subpackageDialogTools: MutableState<List<PackageTool>>,
    private val showSubpackageToolsDialog: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The loading flag is a shared guard: while one resolution is in flight, further taps on any
     * subpackage row that shares this flag do nothing.
     */
    override fun invoke() {
        if (isLoadingSubpackageTools.value) return
        // Set before launching so that a second tap arriving before the coroutine starts is
        // already rejected.
        isLoadingSubpackageTools.value = true
        scope.launch {
            // Resolution runs on the IO dispatcher; the rest of the coroutine continues on the
            // scope's own dispatcher.
            val resolved = withContext(Dispatchers.IO) { packageManager.resolvePackageForDisplay(subpackage.packageName) }
            // Cleared before the null check so that a failed lookup does not block later taps.
            isLoadingSubpackageTools.value = false
            if (resolved == null) {
                // On failure the subpackage's package name becomes the error text, which the
                // details dialog shows in the error colour under the subpackage list; the tools
                // dialog stays closed.
                toolPkgToggleError.value = subpackage.packageName
                return@launch
            }
            // All dialog fields are filled before the show flag is raised, so the dialog's first
            // composition already has the title, description and tools.
            subpackageDialogPackageName.value = subpackage.packageName
            subpackageDialogTitle.value = subpackage.displayName
            subpackageDialogDescription.value = subpackage.description
            subpackageDialogTools.value = resolved.tools
            showSubpackageToolsDialog.value = true
        }
    }
}

@Composable
internal fun SubpackageItemContent(
    subpackage: PackageManager.ToolPkgSubpackageInfo,
    details: PackageManager.ToolPkgContainerDetails,
    scope: CoroutineScope,
    toolPkgToggleError: MutableState<String?>,
    toolPkgDetails: MutableState<PackageManager.ToolPkgContainerDetails?>,
    context: Context,
    packageManager: PackageManager,
    packageName: String,
) {
    // Builds the row object from this subpackage's state and calls it at once, so the row draws in
    // place.
    PackageSubpackageRow(subpackage, details, scope, toolPkgToggleError, toolPkgDetails, context, packageManager, packageName)()
}

/** Runs a tool of the open subpackage. */
internal class ToolRunLambda(
    private val onRunScript: (String, PackageTool) -> Unit,
    private val tool: PackageTool,
    private val subpackageDialogPackageName: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The same tool is passed both at construction and at the call.
        RunSubpackageScriptAction(onRunScript, tool, subpackageDialogPackageName)(tool)
    }
}

/**
 * Runs the card's button with the tool itself; the three overloads differ only in what the button
 * hands back.
 */
@Composable
fun ToolCard(tool: PackageTool, packageName: String, onRunScript: (PackageTool) -> Unit) {
    // Adapts the one-argument callback to the no-argument click that ToolCardBody expects.
    ToolCardBody(tool, packageName) { onRunScript(tool) }
}

/**
 * The (PackageTool) -> Unit and (String) -> Unit overloads erase to the same JVM signature, so
 * this one needs its own JVM name to compile.
 */
@JvmName("ToolCardWithPackageName")
@Composable
fun ToolCard(tool: PackageTool, packageName: String, onRunScript: (String) -> Unit) {
    // The button reports the package name, not the tool.
    ToolCardBody(tool, packageName) { onRunScript(packageName) }
}

@Composable
fun ToolCard(tool: PackageTool, packageName: String, onExecute: () -> Unit) {
    ToolCardBody(tool, packageName, onExecute)
}

/** A tool: its name, description and parameters, and a button that runs it. */
@Composable
private fun ToolCardBody(tool: PackageTool, packageName: String, onRun: () -> Unit) {
    // The card sits on surfaceVariant at half alpha, so it stands out only lightly from the dialog
    // background.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the name all the width left over, which keeps the run button at
                // the end of the row even for long names.
                Text(
                    text = tool.name,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                FilledTonalButton(onClick = onRun, content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$-1182690473`)
            }
            // A blank resolved description is skipped entirely instead of leaving an empty line.
            val description = tool.description.resolve()
            if (description.isNotBlank()) {
                Text(text = description, style = MaterialTheme.typography.bodySmall)
            }
            // One line per parameter, e.g. a required "path" of type "string" reads "• path
            // (string, required): …"; an optional one leaves out ", required".
            tool.parameters.forEach { parameter ->
                Text(
                    text = "• ${parameter.name} (${parameter.type}${if (parameter.required) ", required" else ""}): ${parameter.description.resolve()}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}

@Composable
fun RuntimeLogEntryCard(entry: ToolPkgRuntimeMonitor.LogEntry, timeFormatter: SimpleDateFormat) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // The header reads as "HH:mm:ss [level] source" with the caller's formatter; only the
        // exact level string "error" gets the error colour, and any other value, including other
        // casing, uses onSurfaceVariant.
        Text(
            text = "${timeFormatter.format(Date(entry.timestamp))} [${entry.level}] ${entry.source}",
            style = MaterialTheme.typography.labelSmall,
            color = if (entry.level == "error") MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(text = entry.message, style = MaterialTheme.typography.bodySmall)
    }
}

/** Makes sure the packages (and the container's load order) are read before the snapshot. */
fun checkToolPkgRuntime(packageManager: PackageManager, packageName: String) {
    packageManager.resolveLoadOrder()
}

/**
 * The snapshot is read with no thread switch, so the caller chooses the dispatcher.
 */
fun readToolPkgRuntimeSnapshot(packageManager: PackageManager, packageName: String): ToolPkgRuntimeMonitor.Snapshot =
    packageManager.getToolPkgRuntimeMonitorSnapshot(packageName)

/**
 * Details of a tool package or plugin container: its logo and description, the subpackages of a
 * container with their switches, the tools (each can be run), and the container's runtime monitor.
 */
@Composable
fun PackageDetailsDialog(
    packageName: String,
    packageDescription: String,
    packageManager: PackageManager,
    onRunScript: (String, PackageTool) -> Unit,
    onDismiss: () -> Unit,
    onDeletePackage: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed by packageName: when the dialog is reused for another package, these holders start
    // again from empty, so stale data from the previous package is never shown.
    val toolPackage = remember(packageName) { mutableStateOf<ToolPackage?>(null) }
    val activeStateId = remember(packageName) { mutableStateOf<String?>(null) }
    val logoBytes = remember(packageName) { mutableStateOf<PackageManager.ToolPkgLogoBytes?>(null) }
    val toolPkgDetails = remember(packageName) { mutableStateOf<PackageManager.ToolPkgContainerDetails?>(null) }
    // These holders have no key, so the toggle error, the nested dialog contents and their flags
    // carry over if packageName changes while the dialog stays composed.
    val toolPkgToggleError = remember { mutableStateOf<String?>(null) }
    val isLoadingSubpackageTools = remember { mutableStateOf(false) }
    val subpackageDialogPackageName = remember { mutableStateOf<String?>(null) }
    val subpackageDialogTitle = remember { mutableStateOf("") }
    val subpackageDialogDescription = remember { mutableStateOf("") }
    val subpackageDialogTools = remember { mutableStateOf<List<PackageTool>>(emptyList()) }
    val showSubpackageToolsDialog = remember { mutableStateOf(false) }
    val showRuntimeMonitor = remember { mutableStateOf(false) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    val isImported = remember(packageName) { mutableStateOf(false) }

    // The loads run one after another, and each assignment recomposes the dialog, so the
    // description, logo, subpackages and delete button appear in stages. A new packageName cancels
    // the running effect and starts a new one.
    LaunchedEffect(packageName) {
        toolPackage.value = withContext(Dispatchers.IO, ResolvedPackageLambda(packageManager, packageName))
        activeStateId.value = withContext(Dispatchers.IO, ActivePackageStateIdLambda(packageManager, packageName))
        logoBytes.value = withContext(Dispatchers.IO, PackageToolLogoLambda(packageManager, packageName))
        toolPkgDetails.value = withContext(Dispatchers.IO) {
            // A failure to load container details becomes null, which hides the subpackage list,
            // the toggle error and the runtime-monitor button.
            runCatching { loadToolPkgContainerDetails(packageManager, packageName, context) }.getOrNull()
        }
        // The package counts as imported only if some publishable source has exactly this package
        // name; this gates the delete button.
        isImported.value = withContext(Dispatchers.IO) { packageManager.getPublishablePackageSources().any { it.packageName == packageName } }
    }

    val toolListLabel = stringResource(R.string.pkg_tool_list)
    // A null painter means no logo: the title then has neither an image nor the spacer.
    val logo = rememberLogoPainter(packageName, logoBytes.value?.bytes, logoBytes.value?.mimeType, null, 32.dp)
    val details = toolPkgDetails.value
    // The selected tab resets to 0 (all tools) for each package.
    val selectedStateTab = remember(packageName) { mutableStateOf(0) }
    val states = toolPackage.value?.states.orEmpty()
    // Tab 0 lists all tools and tab i lists the tools of state i - 1, e.g. with states [a, b] tab
    // 2 shows b's tools. An index past the end yields an empty list.
    val tools = toolsForStateTab(toolPackage.value, selectedStateTab.value)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (logo != null) {
                    Image(painter = logo, contentDescription = null, modifier = Modifier.size(32.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                }
                // The container's display name is used when one has loaded; otherwise the raw
                // package name is shown.
                Text(text = details?.displayName ?: packageName)
            }
        },
        text = {
            LazyColumn(modifier = Modifier.heightIn(max = 480.dp)) {
                item {
                    // Uses the resolved package's description unless it is missing or blank, in
                    // which case the description passed in by the caller is shown.
                    Text(
                        text = toolPackage.value?.description?.resolve()?.ifBlank { null } ?: packageDescription,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                if (details != null) {
                    // The content object receives the LazyListScope and adds its own items to this
                    // list.
                    SubpackageListContent(
                        details, scope, toolPkgToggleError, isLoadingSubpackageTools, packageManager,
                        subpackageDialogPackageName, subpackageDialogTitle, subpackageDialogDescription,
                        subpackageDialogTools, showSubpackageToolsDialog, toolPkgDetails, context, packageName
                    )(this)
                    // The toggle error appears only while container details exist, because it sits
                    // inside the details check.
                    toolPkgToggleError.value?.let { error ->
                        item { Text(text = error, color = MaterialTheme.colorScheme.error) }
                    }
                }
                item {
                    // The count follows the selected tab, e.g. a state with three tools shows
                    // "$toolListLabel (3)".
                    Text(
                        text = "$toolListLabel (${tools.size})",
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                // Without states no tab row is drawn, the selected tab stays 0, and the list shows
                // every tool.
                if (states.isNotEmpty()) {
                    item {
                        ScrollableTabRow(selectedTabIndex = selectedStateTab.value, edgePadding = 0.dp) {
                            StateTabsContent(selectedStateTab, states, activeStateId.value)()
                        }
                    }
                }
                // Adds one item per tool of the current tab to this list.
                ToolsForTabContent(tools, packageName, onRunScript)(this)
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$-230613103`)
        },
        dismissButton = {
            Row {
                // Delete needs both a callback from the caller and an imported package; with
                // either one missing the button is absent.
                if (onDeletePackage != null && isImported.value) {
                    TextButton(
                        onClick = ShowDeleteConfirmAction(showDeleteConfirmDialog),
                        content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$-1526069066`
                    )
                }
                // The runtime monitor is offered only when container details have loaded.
                if (details != null) {
                    TextButton(
                        onClick = { showRuntimeMonitor.value = true },
                        content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$-484963983`
                    )
                }
            }
        }
    )

    // The confirmation checks onDeletePackage again, so the dialog never opens without a callback;
    // on confirm it closes itself before calling onDeletePackage.
    if (showDeleteConfirmDialog.value && onDeletePackage != null) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog.value = false },
            text = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$976120443`,
            confirmButton = {
                TextButton(
                    onClick = { showDeleteConfirmDialog.value = false; onDeletePackage() },
                    content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$-940119025`
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showDeleteConfirmDialog.value = false },
                    content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$500333152`
                )
            }
        )
    }

    if (showSubpackageToolsDialog.value) {
        // One action serves both the outside dismiss and the close button, so both ways of closing
        // clear the same state.
        val closeSubpackage = ClearSubpackageDialogAction(
            showSubpackageToolsDialog, subpackageDialogPackageName, subpackageDialogDescription, subpackageDialogTools
        )
        AlertDialog(
            onDismissRequest = closeSubpackage,
            title = { Text(subpackageDialogTitle.value) },
            text = {
                Column {
                    // A blank subpackage description is left out rather than drawn empty.
                    if (subpackageDialogDescription.value.isNotBlank()) {
                        Text(subpackageDialogDescription.value, style = MaterialTheme.typography.bodySmall)
                    }
                    LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                        // The tool items get both the outer package name and the subpackage name
                        // held in state, which SubpackageItemClick set when the dialog opened.
                        ToolsListContent(subpackageDialogTools, packageName, subpackageDialogPackageName, onRunScript)(this)
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = closeSubpackage, content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$-2137625339`)
            }
        )
    }

    if (showRuntimeMonitor.value) {
        // Closing the monitor only lowers its flag, so the monitor leaves composition while the
        // details dialog stays open.
        ToolPkgRuntimeMonitorDialog(packageManager, packageName) { showRuntimeMonitor.value = false }
    }
}

/** Log entries and counters of a plugin container's script runs, with a button that clears the log. */
@Composable
private fun ToolPkgRuntimeMonitorDialog(packageManager: PackageManager, packageName: String, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Starts from an empty Snapshot for the package, so the dialog draws at once and fills in when
    // the load finishes.
    val snapshot = remember(packageName) { mutableStateOf(ToolPkgRuntimeMonitor.Snapshot(packageName)) }
    val timeFormatter = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    // Runs once per package name and writes the loaded snapshot into the holder.
    LaunchedEffect(packageName) { loadToolPkgRuntimeSnapshot(packageManager, packageName, snapshot) }
    val entries = snapshot.value.entries
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(packageName) },
        text = {
            LazyColumn(modifier = Modifier.heightIn(max = 480.dp)) {
                item(content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$-1829424093`)
                item {
                    // Memory is shown in whole KB when the snapshot has it, e.g. 2048 bytes reads
                    // "memory: 2 KB"; when memoryUsage is null that part is left out.
                    Text(
                        text = "runs: ${snapshot.value.executionCount}, errors: ${snapshot.value.errorCount}" +
                            (snapshot.value.memoryUsage?.let { ", memory: ${it.memoryUsedBytes / 1024} KB" } ?: ""),
                        style = MaterialTheme.typography.labelMedium
                    )
                }
                // Items are addressed by index into the entries list captured in this composition;
                // a new snapshot replaces the list and recomposes.
                items(
                    count = entries.size,
                    contentType = ToolPkgRuntimeItemContentType({ it.javaClass }, entries),
                    itemContent = { ToolPkgRuntimeItemContent(entries, timeFormatter)(this, it) }
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$594322839`)
        },
        dismissButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        // Clearing finishes before the refresh starts, so the refreshed snapshot
                        // already reflects the cleared log.
                        withContext(Dispatchers.IO, ClearToolPkgRuntimeMonitorLogsLambda(packageManager, packageName))
                        snapshot.value = withContext(Dispatchers.IO, ToolPkgRuntimeMonitorSnapshotRefreshLambda(packageManager, packageName))
                    }
                },
                content = `ComposableSingletons$PackageDetailsDialogKt`.`lambda$786666035`
            )
        }
    )
}
