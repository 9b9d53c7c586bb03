/*
 * Builds the toolbox grid from ten fixed tool cards followed by one card for each UI module that
 * loadToolPkgUiModules returns, laid out in an adaptive LazyVerticalGrid. Each fixed Tool gets the
 * matching callback as its onClick. Each module Tool gets a call to onToolPkgComposeDslSelected
 * with the module's container package, module id and title. Every card keeps its own pressed
 * state: a tap sets it, shrinks the card and starts toolCardPress.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.packTool.PackageManager

/**
 * The toolbox: a grid of tool cards, then the toolbox UI modules of the enabled tool packages.
 * Each card opens its tool through the callback the app hands in.
 */
@Composable
fun ToolboxScreen(
    onTerminalSelected: () -> Unit,
    onShellExecutorSelected: () -> Unit,
    onAppPermissionsSelected: () -> Unit,
    onSpeechToTextSelected: () -> Unit,
    onTextToSpeechSelected: () -> Unit,
    onUIDebuggerSelected: () -> Unit,
    onToolTesterSelected: () -> Unit,
    onPerformanceMonitorSelected: () -> Unit = {},
    onFileManagerSelected: () -> Unit = {},
    onProcessLimitRemoverSelected: () -> Unit = {},
    onToolPkgComposeDslSelected: (containerPackageName: String, uiModuleId: String, title: String) -> Unit
) {
    val context = LocalContext.current
    // remember has no keys, so the module lookup runs once while the screen stays in composition.
    // If building the package manager or loading the modules throws, the grid shows only the fixed
    // cards.
    val uiModules = remember {
        runCatching {
            loadToolPkgUiModules(PackageManager.getInstance(context, AIToolHandler.getInstance(context)), context)
        }.getOrDefault(emptyList())
    }
    // The list is rebuilt on every recomposition, so stringResource labels follow the current
    // configuration. Fixed ids are constant strings, and module ids join the container package and
    // module id, for example pkg.a/main.
    val tools: List<Any?> = listOf(
        Tool("terminal", stringResource(R.string.toolbox_terminal), Icons.Default.Terminal, onClick = onTerminalSelected),
        Tool("shell_executor", stringResource(R.string.toolbox_shell_executor), Icons.Default.Code, onClick = onShellExecutorSelected),
        Tool("app_permissions", stringResource(R.string.toolbox_app_permissions), Icons.Default.AdminPanelSettings, onClick = onAppPermissionsSelected),
        Tool("speech_to_text", stringResource(R.string.toolbox_speech_to_text), Icons.Default.Mic, onClick = onSpeechToTextSelected),
        Tool("text_to_speech", stringResource(R.string.toolbox_text_to_speech), Icons.Default.RecordVoiceOver, onClick = onTextToSpeechSelected),
        Tool("ui_debugger", stringResource(R.string.toolbox_ui_debugger), Icons.Default.BugReport, onClick = onUIDebuggerSelected),
        Tool("tool_tester", stringResource(R.string.toolbox_tool_tester), Icons.Default.Build, onClick = onToolTesterSelected),
        Tool("performance_monitor", stringResource(R.string.toolbox_performance_monitor), Icons.Default.Speed, onClick = onPerformanceMonitorSelected),
        Tool("file_manager", stringResource(R.string.toolbox_file_manager), Icons.Default.Folder, onClick = onFileManagerSelected),
        Tool("process_limit_remover", stringResource(R.string.toolbox_process_limit_remover), Icons.Default.Memory, onClick = onProcessLimitRemoverSelected)
    ) + uiModules.map { module ->
        Tool(
            id = "${module.containerPackageName}/${module.moduleId}",
            name = module.title,
            icon = Icons.Default.Extension,
            description = module.containerPackageName
        ) { onToolPkgComposeDslSelected(module.containerPackageName, module.moduleId, module.title) }
    }
    // Lazy grid keys must be unique, and a duplicate makes the grid throw. Two modules clash only
    // if the same package lists one module id twice. The cast holds because every entry built
    // above is a Tool.
    val key: (Any?) -> Any = { (it as Tool).id }
    // Every card spans a single column, whatever the column count.
    val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Any?) -> GridItemSpan = { _, _ -> GridItemSpan(1) }
    // Adaptive columns fit as many 140dp cells as the width allows. On a 360dp screen, 328dp is
    // left after padding, and (328 + 12) / (140 + 12) rounds down to 2 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 140.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The key, span and content-type lambdas are passed along with the tools list and resolved
        // for each index. All cards share the content type "tool", so the grid can reuse any
        // card's composition for any other card.
        items(
            count = tools.size,
            key = ToolboxItemsKey(key, tools),
            span = ToolboxItemsSpan(span, tools),
            contentType = ToolboxItemsContentType({ "tool" }, tools)
        ) { index -> ToolboxItemsContent(tools)(this, index) }
    }
}

/** One tool: pressing shrinks the card for a moment, then opens the tool. */
@Composable
fun ToolCard(tool: Tool) {
    // Plain remember, so the pressed state is lost when the card leaves composition, for example
    // when it scrolls out of the grid.
    val isPressed = remember { mutableStateOf(false) }
    // Keyed on the pressed value, the effect restarts on each change. A second tap while already
    // pressed sets true again, which is no change, so toolCardPress is not started twice.
    LaunchedEffect(isPressed.value) {
        // toolCardPress receives the MutableState itself; the card returns to full size only once
        // something sets the state back to false.
        if (isPressed.value) toolCardPress(tool, isPressed)
    }
    // The scale applies at draw time, so the 0.95 shrink leaves the card's measured size and its
    // neighbours' positions unchanged.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .scale(if (isPressed.value) 0.95f else 1f)
            .clickable { isPressed.value = true },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // With no content description, the name text below is the only label the card carries.
            Icon(tool.icon, contentDescription = null, modifier = Modifier.size(32.dp), tint = MaterialTheme.colorScheme.primary)
            Text(tool.name, style = MaterialTheme.typography.titleSmall, textAlign = TextAlign.Center)
            // The description line appears only when the tool has one; module cards set it to
            // their container package name.
            tool.description?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
            }
        }
    }
}
