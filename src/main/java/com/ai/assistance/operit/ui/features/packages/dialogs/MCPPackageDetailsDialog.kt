/*
 * Shows an MCP server's details in an AlertDialog. When opened for a plugin id it asks
 * MCPRepository for that server's tools once and lists each tool's name and description. Picking a
 * tool opens a second dialog holding editable JSON arguments and the last result. Run checks that
 * the text parses as a JSON object, then calls the tool and puts either the reply or the error
 * text into the same result state. The list, loading flag and error are keyed to plugin.id, so a
 * different plugin starts fresh; the run state is kept across plugins.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.mcp.MCPLocalServer
import com.ai.assistance.operit.data.mcp.MCPRepository
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A half-transparent surface-variant card holding one message; here it shows the tool-loading
 * error.
 */
@Composable
fun MCPEmptyToolsCard(message: String) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
    ) {
        Text(text = message, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** An MCP server's details: connects to it, lists its tools, and runs one with JSON arguments. */
@Composable
fun MCPPackageDetailsDialog(
    plugin: MCPLocalServer.PluginMetadata,
    mcpRepository: MCPRepository,
    onDismiss: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Keyed to plugin.id like isLoading and error, so showing another plugin resets all three
    // before its load runs.
    val tools = remember(plugin.id) { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val isLoading = remember(plugin.id) { mutableStateOf(true) }
    val error = remember(plugin.id) { mutableStateOf<String?>(null) }
    // Name of the tool whose run dialog is open; null keeps that dialog hidden.
    val runningTool = remember { mutableStateOf<String?>(null) }
    val arguments = remember { mutableStateOf("{}") }
    val result = remember { mutableStateOf<String?>(null) }

    // Runs once per plugin id. Any failure becomes the error text (the class name when there is no
    // message), and isLoading clears in both cases.
    LaunchedEffect(plugin.id) {
        runCatching { mcpRepository.listTools(plugin.id) }
            .onSuccess { list -> tools.value = list.map { it.name to it.description } }
            .onFailure { error.value = it.message ?: it.javaClass.simpleName }
        isLoading.value = false
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(plugin.name) },
        text = {
            LazyColumn(modifier = Modifier.heightIn(max = 480.dp)) {
                // The header appears only when there is a description or an endpoint. A blank
                // description is dropped, and what remains is joined with a line break.
                if (plugin.description.isNotBlank() || plugin.endpoint != null) {
                    item {
                        Text(
                            text = listOfNotNull(plugin.description.ifBlank { null }, plugin.endpoint).joinToString("\n"),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                item(content = `ComposableSingletons$MCPPackageDetailsDialogKt`.`lambda$617516594`)
                // At most one status row: loading is checked first, then an error, then an empty
                // list.
                when {
                    isLoading.value -> item(content = `ComposableSingletons$MCPPackageDetailsDialogKt`.`lambda$-930821197`)
                    error.value != null -> item { MCPEmptyToolsCard(error.value.orEmpty()) }
                    tools.value.isEmpty() -> item(content = `ComposableSingletons$MCPPackageDetailsDialogKt`.`lambda$-488531525`)
                }
                // Tool names are the item keys, and LazyColumn needs each key in the list to be
                // unique.
                items(tools.value, key = { it.first }) { (name, description) ->
                    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                                if (description.isNotBlank()) Text(description, style = MaterialTheme.typography.bodySmall)
                            }
                            // Opening a tool resets its arguments to "{}" and clears the previous
                            // result, so nothing from the last run shows.
                            FilledTonalButton(
                                onClick = { runningTool.value = name; arguments.value = "{}"; result.value = null },
                                content = `ComposableSingletons$MCPPackageDetailsDialogKt`.`lambda$1690436637`
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$MCPPackageDetailsDialogKt`.`lambda$1314822611`)
        }
    )

    // Composed after the details dialog, and only while a tool is picked, so it sits on top.
    runningTool.value?.let { toolName ->
        val runLabel = stringResource(R.string.run)
        AlertDialog(
            onDismissRequest = { runningTool.value = null },
            title = { Text(toolName) },
            text = {
                Column {
                    OutlinedTextField(
                        value = arguments.value,
                        onValueChange = { arguments.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                    )
                    // The last run's reply or error appears under the arguments field.
                    result.value?.let { Text(it, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodySmall) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // Whatever happens, the result ends up as text: the tool's reply, or the
                        // message of what failed.
                        result.value = runCatching {
                            // This parse only checks the text. Input such as "[1]" or "{a" throws
                            // here, so the tool is not called and the parse error becomes the
                            // result. Blank text is checked as "{}".
                            JSONObject(arguments.value.ifBlank { "{}" })
                            // The arguments text is sent exactly as typed, not the parsed object.
                            mcpRepository.callTool(plugin.id, toolName, arguments.value)
                        }.getOrElse { it.message ?: it.javaClass.simpleName }
                    }
                }) { Text(runLabel) }
            },
            dismissButton = {
                TextButton(
                    onClick = { runningTool.value = null },
                    content = `ComposableSingletons$MCPPackageDetailsDialogKt`.`lambda$-1090671598`
                )
            }
        )
    }
}
