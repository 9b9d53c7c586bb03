package com.ai.assistance.operit.ui.features.toolbox.screens.tooltester

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.ToolParameter
import java.io.File
import kotlinx.coroutines.launch

/** The built-in tests: file tools in order in a scratch folder, then independent system tools. */
fun defaultToolGroups(context: Context): List<ToolGroup> {
    val dir = File(context.cacheDir, "tool_tester").path
    val file = "$dir/test.txt"
    fun p(vararg pairs: Pair<String, String>) = pairs.map { ToolParameter(it.first, it.second) }
    return listOf(
        ToolGroup(
            name = "File system",
            sequential = true,
            isManual = false,
            tests = listOf(
                ToolTest("make_directory", "Make directory", "Creates the scratch folder", p("path" to dir)),
                ToolTest("write_file", "Write file", "Writes a text file", p("path" to file, "content" to "tool tester\n")),
                ToolTest("read_file_full", "Read file", "Reads it back", p("path" to file)),
                ToolTest("list_files", "List files", "Lists the scratch folder", p("path" to dir)),
                ToolTest("file_exists", "File exists", "Checks the file", p("path" to file)),
                ToolTest("delete_file", "Delete file", "Deletes the file", p("path" to file))
            )
        ),
        ToolGroup(
            name = "System",
            sequential = false,
            isManual = false,
            tests = listOf(
                ToolTest("device_info", "Device info", "Reads device information", emptyList()),
                ToolTest("sleep", "Sleep", "Waits 100 ms", p("duration_ms" to "100"))
            )
        ),
        ToolGroup(
            name = "Terminal",
            sequential = true,
            isManual = false,
            tests = listOf(
                ToolTest("create_terminal_session", "Open session", "Opens the terminal session tool_tester", p("session_name" to "tool_tester")),
                ToolTest("execute_in_terminal_session", "Run command", "Runs echo hello in it", p("session_id" to "tool_tester", "command" to "echo hello")),
                ToolTest("close_terminal_session", "Close session", "Closes the session", p("session_id" to "tool_tester"))
            )
        )
    )
}

/** Runs the AI tools with fixed inputs, one by one or all groups at once, and shows each result. */
@Composable
fun ToolTesterScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val aiToolHandler = remember { AIToolHandler.getInstance(context) }
    val toolGroups = remember { defaultToolGroups(context) }
    val testResults = remember { mutableStateOf<Map<String, ToolTestResult>>(emptyMap()) }
    val isTestingAll = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    val selectedTestForDetails = remember { mutableStateOf<ToolTest?>(null) }
    val focusRequester = remember { FocusRequester() }
    val showDetails = selectTestForDetails(selectedTestForDetails, showDialog)

    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(
            onClick = {
                scope.launch { runAllTests(scope, toolGroups, isTestingAll, testResults, focusRequester, showDialog, aiToolHandler) }
            },
            enabled = !isTestingAll.value,
            modifier = Modifier.fillMaxWidth()
        ) { Text(stringResource(R.string.tool_tester_run_all)) }
        val items: List<Any> = toolGroups.flatMap { group -> listOf<Any>(group) + group.tests }
        LazyVerticalGrid(columns = GridCells.Fixed(2), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(
                count = items.size,
                key = ItemsKeyAt({ item: Any -> if (item is ToolGroup) "group:" + item.name else (item as ToolTest).id }, items),
                span = ItemsSpanAt({ item: Any -> GridItemSpan(if (item is ToolGroup) maxLineSpan else 1) }, items),
                contentType = ItemsContentTypeAt({ item: Any -> item::class.simpleName }, items)
            ) { index ->
                when (val item = items[index]) {
                    is ToolGroup -> Text(item.name, style = MaterialTheme.typography.titleMedium)
                    is ToolTest -> ToolTestCard(
                        test = item,
                        result = testResults.value[item.id],
                        onRun = { runSingleTest(scope, item, focusRequester, showDialog, testResults, aiToolHandler) },
                        onDetails = { showDetails(item) }
                    )
                }
            }
        }
    }

    val selected = selectedTestForDetails.value
    if (showDialog.value && selected != null) {
        val result = testResults.value[selected.id]
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text(selected.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(selected.description)
                    selected.parameters.forEach { Text("${it.name} = ${it.value}", style = MaterialTheme.typography.bodySmall) }
                    result?.let {
                        Text("${it.status} · ${it.executionTime} ms", style = MaterialTheme.typography.labelMedium)
                        Text(it.message)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showDialog.value = false }) { Text(stringResource(android.R.string.ok)) } }
        )
    }
}

@Composable
private fun ToolTestCard(test: ToolTest, result: ToolTestResult?, onRun: () -> Unit, onDetails: () -> Unit) {
    val color = when (result?.status) {
        TestStatus.SUCCESS -> MaterialTheme.colorScheme.primaryContainer
        TestStatus.FAILED -> MaterialTheme.colorScheme.errorContainer
        else -> MaterialTheme.colorScheme.surfaceVariant
    }
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onDetails), colors = CardDefaults.cardColors(containerColor = color)) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(test.name, style = MaterialTheme.typography.titleSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(result?.status?.name ?: "", style = MaterialTheme.typography.labelSmall, modifier = Modifier.weight(1f))
                TextButton(onClick = onRun) { Text(stringResource(R.string.tool_tester_run)) }
            }
        }
    }
}
