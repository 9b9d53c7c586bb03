/*
 * Shows the tool permission page. It reads every tool name once from the tool handler, then fills
 * a shared state map with each tool's saved level, or the master switch where a tool has none, and
 * lays out three group items in a lazy list. The group items are all handed that same map, the
 * coroutine scope and the permission system. PermissionGroup draws one group from a set of tool
 * names and a callback. handlePermissionChange writes one tool's new level, first to the map and
 * then to storage.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.ui.permissions.PermissionLevel
import com.ai.assistance.operit.ui.permissions.ToolPermissionSystem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Tool permission settings: every registered tool stands in one of the groups ALLOW / ASK / FORBID
 * (its own level, else the master switch). Editing a group lists all tools with a switch; switching
 * a tool on moves it into that group, switching it off puts it back to ASK. Levels are saved in
 * [ToolPermissionSystem], which the chat's tool calls consult.
 */
@Composable
fun ToolPermissionSettingsScreen() {
    val context = LocalContext.current
    // Remembered, so the same permission system instance is used for as long as the screen stays
    // composed; it is also the key of the load effect below.
    val toolPermissionSystem = remember { ToolPermissionSystem.getInstance(context) }
    val scope = rememberCoroutineScope()
    // Default tools are registered on the handler before its names are read, so the names include
    // them; the list is computed once and not refreshed while the screen stays composed.
    val allTools = remember {
        AIToolHandler.getInstance(context).apply { registerDefaultTools() }.getAllToolNames()
    }
    // Observable map from tool name to level, passed to all three group items; it stays empty
    // until the load effect below has run.
    val toolPermissions = remember { mutableStateMapOf<String, PermissionLevel>() }
    // Reads the stored levels once: first() takes only the flow's current value, so levels stored
    // elsewhere later do not reach this map while the screen is open.
    LaunchedEffect(toolPermissionSystem) {
        val master = toolPermissionSystem.getMasterSwitch()
        val saved = toolPermissionSystem.toolPermissionsFlow.first()
        // A tool with no saved level falls back to the master switch. For example, with the master
        // at ASK and a saved map holding one tool at ALLOW, that tool becomes ALLOW and every
        // other tool ASK. Saved entries for names not in allTools are not copied.
        allTools.forEach { toolPermissions[it] = saved[it] ?: master }
    }
    val singletons = `ComposableSingletons$ToolPermissionSettingsScreenKt`
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The two leading items use fixed content from the singleton holder; the three permission
        // groups follow them.
        item(content = singletons.`lambda$_1339892042`)
        item(content = singletons.`lambda$_49634690`)
        // Each group item is built from the tool list, the shared map, the scope and the
        // permission system, then invoked with the item scope and the current composer.
        item { AllowGroupItemContent(allTools, toolPermissions, scope, toolPermissionSystem).invoke(this, currentComposer, 0) }
        item { CautionGroupItemContent(allTools, toolPermissions, scope, toolPermissionSystem).invoke(this, currentComposer, 0) }
        item { ForbidGroupItemContent(allTools, toolPermissions, scope, toolPermissionSystem).invoke(this, currentComposer, 0) }
    }
}

/**
 * Moves [toolName] into [level]; a tool already at [level] (other than ASK) goes back to ASK.
 * The map updates at once, the level is saved in the background.
 */
internal fun handlePermissionChange(
    toolPermissions: SnapshotStateMap<String, PermissionLevel>,
    scope: CoroutineScope,
    toolPermissionSystem: ToolPermissionSystem,
    toolName: String,
    level: PermissionLevel
) {
    // Toggle rule, traced: a tool at ALLOW sent ALLOW becomes ASK; a tool at FORBID sent ALLOW
    // becomes ALLOW; a tool at ASK sent ASK stays ASK. A tool missing from the map compares as
    // null, so it takes the requested level.
    val newLevel = if (toolPermissions[toolName] == level) PermissionLevel.ASK else level
    // The map is written before the save starts, so anything reading it updates without waiting
    // for storage.
    toolPermissions[toolName] = newLevel
    // The save runs in the caller's scope, so it can be cancelled when that scope ends; the map is
    // not rolled back here if saving fails.
    scope.launch { toolPermissionSystem.saveToolPermission(toolName, newLevel) }
}

/** One permission group: its tools, and an editor listing all tools with a switch each. */
@Composable
internal fun PermissionGroup(
    level: PermissionLevel,
    allTools: List<String>,
    permissions: Set<String>,
    onPermissionChange: (String) -> Unit
) {
    // Editor state is keyed on level, so if this slot is reused for another level, edit mode and
    // the search text start fresh.
    var editing by remember(level) { mutableStateOf(false) }
    var query by remember(level) { mutableStateOf("") }
    // The when covers ALLOW, ASK and FORBID with no else branch, so each level maps to exactly one
    // title string.
    val title = stringResource(
        when (level) {
            PermissionLevel.ALLOW -> R.string.tool_permission_level_allow
            PermissionLevel.ASK -> R.string.tool_permission_level_ask
            PermissionLevel.FORBID -> R.string.tool_permission_level_forbid
        }
    )
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The count is the size of the passed set, while the listing below names only
                // tools that are also present in allTools.
                Text(
                    text = "$title (${permissions.size})",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall
                )
                if (editing) {
                    // Leaving edit mode also clears the search text, so reopening the editor shows
                    // every tool again.
                    TextButton(onClick = { editing = false; query = "" }, content = `ComposableSingletons$ToolPermissionSettingsScreenKt`.`lambda$_679494548`)
                } else {
                    TextButton(onClick = { editing = true }) { Text(stringResource(R.string.tool_permission_edit_group, title)) }
                }
            }
            if (!editing) {
                Text(
                    text = allTools.filter { it in permissions }.joinToString(", ").ifEmpty { stringResource(R.string.tool_permission_group_empty, title) },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    placeholder = `ComposableSingletons$ToolPermissionSettingsScreenKt`.`lambda$1321909782`
                )
                // A blank query lists every tool; otherwise the trimmed query is matched as a
                // case-insensitive substring, so " READ " matches a tool named read_file.
                allTools.filter { query.isBlank() || it.contains(query.trim(), ignoreCase = true) }.forEach { toolName ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = ToggleToolLambda(onPermissionChange, toolName)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(toolName, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                        // The switch reflects only membership in the passed set and holds no state
                        // of its own, so it flips only once the caller's set changes.
                        Switch(checked = toolName in permissions, onCheckedChange = ToggleToolSwitchLambda(onPermissionChange, toolName))
                    }
                }
            }
        }
    }
}

/** The call form the hand-written group item contents use (explicit composer). */
@JvmName("PermissionGroupWithComposer")
@Suppress("UNCHECKED_CAST")
internal fun PermissionGroup(
    level: PermissionLevel,
    allTools: List<String>,
    permissions: Set<String>,
    onPermissionChange: (String) -> Unit,
    composer: Composer,
    changed: Int
) {
    (composableLambdaInstance(level.ordinal, true, @Composable fun() { PermissionGroup(level, allTools, permissions, onPermissionChange) })
        as (Composer, Int) -> Unit).invoke(composer, changed)
}
