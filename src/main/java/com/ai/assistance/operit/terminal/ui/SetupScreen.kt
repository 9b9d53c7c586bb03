/*
 * Lets the user pick packages from a fixed catalogue, shows which are already present, and turns
 * the picks into apt commands. On first composition SetupScreen runs one hidden shell loop that
 * probes each package's binary with command -v and maps the answers back to package names.
 * CategoryCard edits the shared selection maps. Install drops packages known to be installed, adds
 * a mirror rewrite when a non-default source is chosen, and hands the commands to onSetup, or
 * finishes directly when nothing is left. awaitCommandOutput is a separate helper that sends a
 * command to a session and waits for its output.
 */
package com.ai.assistance.operit.terminal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.terminal.CommandExecutionEvent
import com.ai.assistance.operit.terminal.TerminalManager
import com.ai.assistance.operit.terminal.data.TerminalPrefs
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** A package the setup can install; [binary] is what `command -v` looks for. */
data class PackageItem(val name: String, val binary: String, val description: String)

/**
 * One collapsible group in the setup list; id keys the select-all map, while name and description
 * appear on the card header.
 */
data class PackageCategory(
    val id: String,
    val name: String,
    val description: String,
    val packages: List<PackageItem>
)

/**
 * Catalogue in display order. The package name is what apt installs and what keys the selection
 * and status maps, while the binary is what gets probed, so python3-pip is reported installed when
 * pip3 is found.
 */
val setupPackageCategories = listOf(
    PackageCategory("tools", "Basic tools", "Version control and downloads", listOf(
        PackageItem("git", "git", "Version control"),
        PackageItem("curl", "curl", "HTTP client"),
        PackageItem("wget", "wget", "Downloader"),
        PackageItem("vim", "vim", "Text editor")
    )),
    PackageCategory("python", "Python", "Python 3 and pip", listOf(
        PackageItem("python3", "python3", "Python 3 interpreter"),
        PackageItem("python3-pip", "pip3", "Python package manager")
    )),
    PackageCategory("nodejs", "Node.js", "JavaScript runtime", listOf(
        PackageItem("nodejs", "node", "Node.js runtime"),
        PackageItem("npm", "npm", "Node package manager")
    )),
    PackageCategory("ssh", "SSH", "Remote access and reverse mounts", listOf(
        PackageItem("openssh-client", "ssh", "SSH client"),
        PackageItem("openssh-server", "sshd", "SSH server"),
        PackageItem("sshfs", "sshfs", "Mount over SSH")
    ))
)

/**
 * Runs a command in a session and waits for its completed output (null on timeout). The collector
 * is subscribed before the command is sent, so no event of it is missed.
 */
suspend fun awaitCommandOutput(
    manager: TerminalManager,
    sessionId: String,
    command: String,
    timeoutMs: Long = 60_000L,
    silent: Boolean = false
): String? = coroutineScope {
    /**
     * A fresh id per call, passed both to the event flow and along with the command, tying the two
     * together.
     */
    val commandId = UUID.randomUUID().toString()
    val output = StringBuilder()
    val deferred = CompletableDeferred<String>()
    /**
     * Completed from onStart, which runs inside the launched collector before collection begins;
     * awaiting it holds the send back until the collector is in place.
     */
    val collectorReady = CompletableDeferred<Unit>()
    val job = launch {
        SessionCommandFilterFlow(manager.commandExecutionEvents, sessionId, commandId)
            .onStart { signalCollectorReady(collectorReady) }
            .collect(CommandOutputCollector(output, deferred))
    }
    collectorReady.await()
    manager.sendCommandToSession(sessionId, command, commandId, silent)
    /**
     * Returns the output once the collector completes deferred, or null if timeoutMs passes first.
     * The collector job is cancelled in every outcome. coroutineScope waits for its children, so
     * without the cancel the function would not return while the event flow stays open.
     */
    try {
        withTimeoutOrNull(timeoutMs) { deferred.await() }
    } finally {
        job.cancel()
    }
}

/** Install commands for the chosen packages; a chosen non-official mirror is written first. */
fun buildSetupCommands(packages: List<String>, mirrorUrl: String?): List<String> {
    // No packages means no commands at all, even when a mirror is given, so the caller can treat
    // an empty result as nothing to do.
    if (packages.isEmpty()) return emptyList()
    val commands = mutableListOf<String>()
    if (mirrorUrl != null) {
        commands += "sed -i 's|https\\?://[^ ]*/debian|$mirrorUrl|g' /etc/apt/sources.list"
    }
    commands += "apt-get update"
    // A single install call with all packages space-separated, with -y so apt does not stop for
    // confirmation.
    commands += "apt-get install -y ${packages.joinToString(" ")}"
    return commands
}

/** 环境配置：按类别选择软件包，显示是否已安装，生成安装命令 */
@Composable
fun SetupScreen(
    onComplete: () -> Unit,
    onSetup: (List<String>) -> Unit
) {
    val context = LocalContext.current
    val manager = remember { TerminalManager.getInstance(context) }
    // Keyed by category id (expanded, select-all) or by package name (selected, status). A missing
    // key reads as false, or as unknown for status.
    val expandedCategories = remember { mutableStateMapOf<String, Boolean>() }
    val selectedPackages = remember { mutableStateMapOf<String, Boolean>() }
    val categorySelectAll = remember { mutableStateMapOf<String, Boolean>() }
    val packageStatus = remember { mutableStateMapOf<String, Boolean>() }
    val items = setupPackageCategories

    // Keyed on Unit, so the probe runs once each time this screen enters composition. If the
    // hidden command fails, the effect returns early and every status stays unknown.
    LaunchedEffect(Unit) {
        val binaries = items.flatMap { c -> c.packages.map { it.binary } }
        // Prints one name=1 or name=0 line per binary, for example git=1 and sshfs=0.
        val check = "for c in ${binaries.joinToString(" ")}; do if command -v \$c >/dev/null 2>&1; then echo \"\$c=1\"; else echo \"\$c=0\"; fi; done"
        // Checked without a session: the user sees no command run.
        val result = manager.executeHiddenCommand(check).takeIf { it.isSuccess }?.output ?: return@LaunchedEffect
        // Parses the output into binary-to-installed pairs; a line that does not split into
        // exactly two parts is dropped, and only the value 1 counts as installed.
        val installed = result.lines().mapNotNull { line ->
            line.split('=').takeIf { it.size == 2 }?.let { it[0].trim() to (it[1].trim() == "1") }
        }.toMap()
        // Status is stored under the package name by way of its binary, so pip3=1 marks
        // python3-pip installed; a binary absent from the output leaves its package unknown.
        items.flatMap { it.packages }.forEach { p -> installed[p.binary]?.let { packageStatus[p.name] = it } }
    }

    Column(Modifier.fillMaxSize().background(SettingsTheme.backgroundColor).padding(16.dp)) {
        Text("Environment setup", color = SettingsTheme.onSurfaceColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text("Choose the packages to install in the terminal.", color = SettingsTheme.onSurfaceVariant, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        // weight(1f) gives the list all the height between the header and the button row, so the
        // buttons stay visible however many cards are expanded.
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            val content = SetupScreenItemsContent(items, expandedCategories, selectedPackages, categorySelectAll, packageStatus)
            // One item per category, addressed by index; the content builder receives this item
            // scope and the index.
            items(
                count = items.size,
                key = null,
                contentType = SetupScreenItemsContentType(DefaultItemKey, items)
            ) { index -> content(this, index) }
        }
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onComplete, modifier = Modifier.weight(1f)) { Text("Skip") }
            // Picks selected packages whose status is not known to be installed, so an unknown
            // status, as after a failed probe, still installs. The first entry of
            // TerminalPrefs.DEFAULT_SOURCES leaves sources.list untouched, while any other source
            // passes its URL for the rewrite. An empty command list finishes the screen without
            // running anything.
            Button(
                onClick = {
                    val chosen = items.flatMap { it.packages }
                        .filter { selectedPackages[it.name] == true && packageStatus[it.name] != true }
                        .map { it.name }
                    val source = TerminalPrefs(context).selectedSource()
                    val mirror = source.url.takeIf { source.id != TerminalPrefs.DEFAULT_SOURCES.first().id }
                    val commands = buildSetupCommands(chosen, mirror)
                    if (commands.isEmpty()) onComplete() else onSetup(commands)
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = SettingsTheme.primaryColor)
            ) { Text("Install") }
        }
    }
}

/** 一个软件包类别：标题行展开/收起，展开后每个包一个复选框 */
@Composable
fun CategoryCard(
    category: PackageCategory,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    selectedPackages: SnapshotStateMap<*, *>,
    categorySelectAll: SnapshotStateMap<*, *>,
    packageStatus: SnapshotStateMap<*, *>
) {
    // All reads and writes go through these typed views, keyed by package name and by category id.
    @Suppress("UNCHECKED_CAST") val selected = selectedPackages as SnapshotStateMap<String, Boolean>
    @Suppress("UNCHECKED_CAST") val selectAll = categorySelectAll as SnapshotStateMap<String, Boolean>
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = SettingsTheme.surfaceColor)
    ) {
        // The header row toggles expansion, and the select-all checkbox inside it takes its own
        // taps.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggleExpand).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(category.name, color = SettingsTheme.onSurfaceColor, fontWeight = FontWeight.Bold)
                Text(category.description, color = SettingsTheme.onSurfaceVariant, fontSize = 12.sp)
            }
            // Select-all sets or clears every package of this category at once; checking Python
            // selects python3 and python3-pip, including ones already installed, which Install
            // later skips.
            Checkbox(
                checked = selectAll[category.id] == true,
                onCheckedChange = { checked ->
                    selectAll[category.id] = checked
                    category.packages.forEach { selected[it.name] = checked }
                }
            )
            Text(if (isExpanded) "▲" else "▼", color = SettingsTheme.onSurfaceVariant)
        }
        if (isExpanded) {
            category.packages.forEach { item ->
                Row(Modifier.fillMaxWidth().padding(start = 24.dp, end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Select-all is recomputed after each toggle and turns true only when every
                    // package is checked, so three of the four basic tools leave it false.
                    Checkbox(
                        checked = selected[item.name] == true,
                        onCheckedChange = { checked ->
                            selected[item.name] = checked
                            selectAll[category.id] = category.packages.all { selected[it.name] == true }
                        }
                    )
                    Column(Modifier.weight(1f)) {
                        Text(item.name, color = SettingsTheme.onSurfaceColor, fontSize = 14.sp)
                        Text(item.description, color = SettingsTheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                    // Null means there is no probe result yet or the probe failed, and it is shown
                    // as an ellipsis.
                    val status = packageStatus[item.name] as Boolean?
                    Text(
                        when (status) { true -> "installed"; false -> "not installed"; null -> "…" },
                        color = if (status == true) SettingsTheme.primaryColor else SettingsTheme.onSurfaceVariant,
                        fontSize = 11.sp
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}
