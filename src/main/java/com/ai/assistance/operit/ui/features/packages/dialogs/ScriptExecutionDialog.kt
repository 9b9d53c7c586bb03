/*
 * Lets the user run a single package tool by hand and read its output. The dialog opens with a
 * JSON template of the tool's parameters. On Run, runPackageToolScript parses that text, hands the
 * package to the package manager, and calls the tool handler with the name "package:tool". The
 * script and result holders are keyed by package and tool, so a new tool starts from a fresh
 * template. The running flag disables Run until the call finishes, and the outcome or exception
 * message is then shown as selectable text.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.core.tools.PackageTool
import com.ai.assistance.operit.core.tools.packTool.PackageManager
import com.ai.assistance.operit.data.model.AITool
import com.ai.assistance.operit.data.model.ToolParameter
import com.ai.assistance.operit.data.model.ToolResult
import kotlinx.coroutines.launch
import org.json.JSONObject

/** The parameters a tool call starts with in the script dialog: each parameter, empty. */
internal fun initialToolCallScript(tool: PackageTool): String =
    JSONObject().apply { tool.parameters.forEach { put(it.name, "") } }.toString(2)

/**
 * Runs one tool of a package by hand: activates the package for the tool handler, then calls
 * "package:tool" with the parameters given as a JSON object.
 */
suspend fun runPackageToolScript(
    toolHandler: AIToolHandler,
    packageManager: PackageManager,
    packageName: String,
    tool: PackageTool,
    script: String
): ToolResult {
    // A blank script counts as an empty object, so the tool runs with no parameters; invalid JSON
    // throws here, before the package is touched.
    val json = JSONObject(script.ifBlank { "{}" })
    // Called before the tool runs, so the package is handed to the manager first.
    packageManager.usePackage(packageName)
    // Every top-level key becomes one string parameter, e.g. {"path":"a","n":3} gives path = "a"
    // and n = "3"; a nested object or array is passed as its JSON text.
    val parameters = json.keys().asSequence().map { ToolParameter(it, json.get(it).toString()) }.toList()
    // The tool is addressed as package name, colon, tool name, e.g. package "files" and tool
    // "read" give "files:read".
    return toolHandler.executeTool(AITool("$packageName:${tool.name}", parameters))
}

/** Edit a tool call's parameters (JSON) and run it; shows the tool's result. */
@Composable
fun ScriptExecutionDialog(
    packageName: String,
    tool: PackageTool,
    toolHandler: AIToolHandler,
    packageManager: PackageManager,
    onDismiss: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // A new package or tool resets the editor to the blank template and clears the old result; the
    // running flag is not keyed and is left as it is.
    val script = remember(packageName, tool) { mutableStateOf(initialToolCallScript(tool)) }
    val result = remember(packageName, tool) { mutableStateOf<String?>(null) }
    val running = remember { mutableStateOf(false) }
    val runLabel = stringResource(R.string.run)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("$packageName:${tool.name}") },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    value = script.value,
                    onValueChange = { script.value = it },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                    textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    placeholder = `ComposableSingletons$ScriptExecutionDialogKt`.`lambda$605451720`
                )
                result.value?.let { text ->
                    SelectionContainer {
                        Text(text = text, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        },
        confirmButton = {
            Button(
                enabled = !running.value,
                onClick = {
                    running.value = true
                    scope.launch {
                        // runCatching turns any exception, including a JSON parse error, into a
                        // failed outcome instead of letting it escape the coroutine.
                        val outcome = runCatching { runPackageToolScript(toolHandler, packageManager, packageName, tool, script.value) }
                        // On success the result text is shown; on a tool failure the error is
                        // shown, or the result text if there is no error; on an exception its
                        // message is shown, or its class's simple name when the message is null.
                        result.value = outcome.fold(
                            { if (it.success) it.result.toString() else (it.error ?: it.result.toString()) },
                            { it.message ?: it.javaClass.simpleName }
                        )
                        // Reset only after the result is stored, which re-enables the Run button
                        // for another call.
                        running.value = false
                    }
                }
            ) { Text(runLabel) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$ScriptExecutionDialogKt`.`lambda$789657246`)
        }
    )
}
