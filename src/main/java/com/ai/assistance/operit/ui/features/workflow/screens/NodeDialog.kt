/*
 * Creates or edits one workflow node in a single scrollable dialog. Each editable field of every
 * node kind has its own remembered state, seeded once from node when editing and from fixed
 * defaults otherwise. The kind held in nodeType only decides which group of inputs is shown. All
 * the state holders go to NodeDialogConfirmAction, which is the confirm button's handler. Values
 * that may be literal text or another node's result are edited as a text plus an is-reference
 * flag, through ValueInput, NodePicker and ParameterRows.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.tools.AIToolHandler
import com.ai.assistance.operit.data.model.ConditionNode
import com.ai.assistance.operit.data.model.ConditionOperator
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExtractMode
import com.ai.assistance.operit.data.model.ExtractNode
import com.ai.assistance.operit.data.model.LogicNode
import com.ai.assistance.operit.data.model.LogicOperator
import com.ai.assistance.operit.data.model.ParameterValue
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.WorkflowNode
import com.ai.assistance.operit.ui.features.workflow.components.ScheduleConfigDialog
import org.json.JSONObject

/**
 * Paired with text() below to split a ParameterValue into the flag and the string that the editors
 * hold.
 */
private fun ParameterValue.isReference() = this is ParameterValue.NodeReference

/**
 * The when has no else, so ParameterValue has exactly these two kinds. The result is the literal
 * for a static value and the node id for a reference, and it is kept in one text state next to a
 * flag.
 */
private fun ParameterValue.text() = when (this) {
    is ParameterValue.StaticValue -> value
    is ParameterValue.NodeReference -> nodeId
}

/**
 * Creates a node (type picked in the dialog) or edits [node]: trigger type and config, the tool an
 * execute node runs with its parameters, condition operands, logic operator, extract settings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NodeDialog(
    node: WorkflowNode?,
    nodes: List<WorkflowNode>,
    onDismiss: () -> Unit,
    onConfirm: (WorkflowNode) -> Unit
) {
    val context = LocalContext.current
    // Only edit mode hides the node type chips, so an existing node's kind cannot be changed here.
    val isEditMode = node != null
    // The linked map keeps this order for the chips. Keys are the internal type names that
    // nodeType holds; values are the localized labels.
    val nodeTypes = linkedMapOf(
        "trigger" to stringResource(R.string.workflow_node_type_trigger),
        "execute" to stringResource(R.string.workflow_node_type_execute),
        "condition" to stringResource(R.string.workflow_node_type_condition),
        "logic" to stringResource(R.string.workflow_node_type_logic),
        "extract" to stringResource(R.string.workflow_node_type_extract)
    )
    val triggerTypes = linkedMapOf(
        "manual" to stringResource(R.string.workflow_trigger_type_manual),
        "schedule" to stringResource(R.string.workflow_trigger_type_schedule),
        "tasker" to stringResource(R.string.workflow_trigger_type_tasker),
        "intent" to stringResource(R.string.workflow_trigger_type_intent),
        "speech" to stringResource(R.string.workflow_trigger_type_speech),
        "system_event" to stringResource(R.string.workflow_trigger_type_system_event)
    )
    // Computed once per dialog. If getting the handler, registering the default tools or listing
    // the names throws, the list is empty. The tool field then offers no suggestions but still
    // accepts typed text.
    val toolNames = remember {
        runCatching { AIToolHandler.getInstance(context).apply { registerDefaultTools() }.getAllToolNames() }.getOrDefault(emptyList())
    }

    // Each cast is null unless node is that kind, so for a new node every seed below falls back to
    // its default.
    val trigger = node as? TriggerNode
    val execute = node as? ExecuteNode
    val condition = node as? ConditionNode
    val extract = node as? ExtractNode
    val name = remember { mutableStateOf(node?.name ?: "") }
    // A TriggerNode and a new node both start as "trigger".
    val nodeType = remember {
        mutableStateOf(
            when (node) {
                is ExecuteNode -> "execute"
                is ConditionNode -> "condition"
                is LogicNode -> "logic"
                is ExtractNode -> "extract"
                else -> "trigger"
            }
        )
    }
    val triggerType = remember { mutableStateOf(trigger?.triggerType ?: "manual") }
    val triggerTypeExpanded = remember { mutableStateOf(false) }
    // An empty stored config shows an empty field. Any other stored text must parse as a JSON
    // object, since the constructor throws otherwise, and it is shown as re-serialized by
    // JSONObject.
    val triggerConfig = remember { mutableStateOf(trigger?.config?.takeIf { it.isNotEmpty() }?.let { JSONObject(it).toString() } ?: "") }
    val showScheduleDialog = remember { mutableStateOf(false) }
    val actionType = remember { mutableStateOf(execute?.actionType ?: "") }
    val actionTypeExpanded = remember { mutableStateOf(false) }
    val description = remember { mutableStateOf(node?.description ?: "") }
    // Each entry of the parameter map becomes one editable row holding its key, the reference
    // flag, and the literal or node id.
    val actionConfigPairs = remember {
        mutableStateOf(execute?.parameters?.map { (k, v) -> ParameterConfig(k, v.isReference(), v.text()) } ?: emptyList())
    }
    // Condition operands start as literal text, the operator as EQ and the logic operator as AND.
    val conditionLeftIsReference = remember { mutableStateOf(condition?.left?.isReference() ?: false) }
    val conditionLeftValue = remember { mutableStateOf(condition?.left?.text() ?: "") }
    val conditionOperator = remember { mutableStateOf(condition?.operator ?: ConditionOperator.EQ) }
    val conditionRightIsReference = remember { mutableStateOf(condition?.right?.isReference() ?: false) }
    val conditionRightValue = remember { mutableStateOf(condition?.right?.text() ?: "") }
    val logicOperator = remember { mutableStateOf((node as? LogicNode)?.operator ?: LogicOperator.AND) }
    // Unlike the condition operands, an extract source starts as a node reference.
    val extractSourceIsReference = remember { mutableStateOf(extract?.source?.isReference() ?: true) }
    val extractSourceValue = remember { mutableStateOf(extract?.source?.text() ?: "") }
    val extractMode = remember { mutableStateOf(extract?.mode ?: ExtractMode.REGEX) }
    val extractExpression = remember { mutableStateOf(extract?.expression ?: "") }
    // The numeric extract settings are held as text so that partly typed values survive. The seeds
    // for a new node are group 0, start 0, length -1, random range 0 to 100 and string length 8.
    val extractGroupText = remember { mutableStateOf((extract?.groupIndex ?: 0).toString()) }
    val extractDefaultValue = remember { mutableStateOf(extract?.defaultValue ?: "") }
    // Extra concat values carry no key, so their rows get an empty key and are edited without a
    // name field.
    val extractOthers = remember { mutableStateOf(extract?.others?.map { ParameterConfig("", it.isReference(), it.text()) } ?: emptyList()) }
    val extractStartIndexText = remember { mutableStateOf((extract?.startIndex ?: 0).toString()) }
    val extractLengthText = remember { mutableStateOf((extract?.length ?: -1).toString()) }
    val extractRandomMinText = remember { mutableStateOf((extract?.randomMin ?: 0).toString()) }
    val extractRandomMaxText = remember { mutableStateOf((extract?.randomMax ?: 100).toString()) }
    val extractRandomStringLengthText = remember { mutableStateOf((extract?.randomStringLength ?: 8).toString()) }
    val extractRandomStringCharset = remember { mutableStateOf(extract?.randomStringCharset ?: "") }
    val extractUseFixed = remember { mutableStateOf(extract?.useFixedValue ?: false) }
    val extractFixedValue = remember { mutableStateOf(extract?.fixedValue ?: "") }

    // Receives the MutableState holders themselves rather than their current values, so it can
    // read what the fields hold at the moment confirm is pressed.
    val confirm = NodeDialogConfirmAction(
        triggerTypes, context, nodeTypes, isEditMode, node, onConfirm,
        name, nodeType, triggerType, actionType, description, triggerConfig, actionConfigPairs,
        conditionLeftIsReference, conditionLeftValue, conditionOperator, conditionRightIsReference, conditionRightValue,
        logicOperator, extractSourceIsReference, extractSourceValue, extractMode, extractExpression, extractGroupText,
        extractDefaultValue, extractOthers, extractStartIndexText, extractLengthText, extractRandomMinText,
        extractRandomMaxText, extractRandomStringLengthText, extractRandomStringCharset, extractUseFixed, extractFixedValue
    )
    // Excludes the edited node from every reference picker, so a node cannot reference itself.
    val otherNodes = nodes.filter { it.id != node?.id }

    AlertDialog(
        onDismissRequest = onDismiss,
        // With the platform default width, a dialog holding text fields is measured again and again under Robolectric.
        properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false),
        title = { NodeDialogNodeTitleLambda(triggerTypes, nodeTypes, nodeType, triggerType, actionType)() },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 520.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                if (!isEditMode) {
                    Text(stringResource(R.string.workflow_node_type_label))
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        nodeTypes.forEach { (key, label) ->
                            FilterChip(selected = nodeType.value == key, onClick = { nodeType.value = key }, label = { Text(label) })
                        }
                    }
                }
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text(stringResource(R.string.workflow_node_name_label)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = NodeDialogDescriptionLambda(description),
                    label = { Text(stringResource(R.string.workflow_node_description_label)) },
                    modifier = Modifier.fillMaxWidth()
                )
                // Only the group for the chosen kind is composed, but every group's state stays
                // remembered. Switching the kind in create mode and back therefore keeps the
                // earlier input.
                when (nodeType.value) {
                    "trigger" -> {
                        ExposedDropdownMenuBox(
                            expanded = triggerTypeExpanded.value,
                            onExpandedChange = { triggerTypeExpanded.value = it }
                        ) {
                            NodeDialogTriggerTypeFieldLambda(triggerTypes, triggerType, triggerTypeExpanded, triggerConfig)(this)
                        }
                        // The schedule button is added on top of the raw JSON field below, which
                        // stays editable for schedule triggers too.
                        if (triggerType.value == "schedule") {
                            TextButton(onClick = NodeDialogShowScheduleLambda(showScheduleDialog)) {
                                Text(stringResource(R.string.workflow_schedule_dialog_title))
                            }
                        }
                        // A manual trigger shows no config field, but triggerConfig keeps whatever
                        // text it had.
                        if (triggerType.value != "manual") {
                            OutlinedTextField(
                                value = triggerConfig.value,
                                onValueChange = NodeDialogTriggerConfigLambda(triggerConfig),
                                label = { Text(stringResource(R.string.workflow_trigger_config_json_label)) },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                    }
                    "execute" -> {
                        ExposedDropdownMenuBox(
                            expanded = actionTypeExpanded.value,
                            onExpandedChange = NodeDialogActionExpandToggleLambda(actionTypeExpanded)
                        ) {
                            OutlinedTextField(
                                value = actionType.value,
                                onValueChange = { actionType.value = it },
                                label = { Text(stringResource(R.string.workflow_tool_name_label)) },
                                placeholder = { Text(stringResource(R.string.workflow_tool_name_placeholder)) },
                                trailingIcon = { NodeDialogActionTrailingIconLambda(actionTypeExpanded)() },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth().menuAnchor().testTag("workflow_tool_name")
                            )
                            ExposedDropdownMenu(
                                expanded = actionTypeExpanded.value,
                                onDismissRequest = NodeDialogActionCollapseLambda(actionTypeExpanded)
                            ) {
                                val select = NodeDialogActionTypeSelectLambda(actionType, actionTypeExpanded)
                                // Suggestions are the tool names containing the typed text,
                                // ignoring case, so an empty field lists every tool. Typing "FILE"
                                // keeps any name containing "file".
                                toolNames.filter { it.contains(actionType.value, ignoreCase = true) }.forEach { tool ->
                                    DropdownMenuItem(text = { Text(tool) }, onClick = { select(tool) })
                                }
                            }
                        }
                        Text(stringResource(R.string.workflow_tool_params_title))
                        ParameterRows(actionConfigPairs, otherNodes, withKey = true)
                    }
                    "condition" -> {
                        ValueInput(stringResource(R.string.workflow_left_value_label), conditionLeftIsReference, conditionLeftValue, otherNodes)
                        // Chips are labelled with the enum constant names, in declaration order.
                        ChoiceRow(ConditionOperator.values().toList(), conditionOperator)
                        ValueInput(stringResource(R.string.workflow_right_value_label), conditionRightIsReference, conditionRightValue, otherNodes)
                    }
                    "logic" -> ChoiceRow(LogicOperator.values().toList(), logicOperator)
                    "extract" -> {
                        ValueInput(stringResource(R.string.workflow_source_label), extractSourceIsReference, extractSourceValue, otherNodes)
                        ChoiceRow(ExtractMode.values().toList(), extractMode)
                        when (extractMode.value) {
                            // REGEX and JSON share the expression and default fields; the group
                            // index appears only for REGEX.
                            ExtractMode.REGEX, ExtractMode.JSON -> {
                                TextInput(stringResource(R.string.workflow_regex_expression_label), extractExpression)
                                if (extractMode.value == ExtractMode.REGEX) TextInput(stringResource(R.string.workflow_group_index_label), extractGroupText)
                                TextInput(stringResource(R.string.workflow_default_value_label), extractDefaultValue)
                            }
                            ExtractMode.SUB -> {
                                TextInput(stringResource(R.string.workflow_start_index_label), extractStartIndexText)
                                TextInput(stringResource(R.string.workflow_length_label), extractLengthText)
                            }
                            // Concat parts are value-only rows, edited through the same row editor
                            // as tool parameters.
                            ExtractMode.CONCAT -> ParameterRows(extractOthers, otherNodes, withKey = false)
                            ExtractMode.RANDOM_INT, ExtractMode.RANDOM_STRING -> {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Checkbox(checked = extractUseFixed.value, onCheckedChange = { extractUseFixed.value = it })
                                    Text(stringResource(R.string.workflow_use_fixed_value))
                                }
                                // With the fixed value ticked, the random settings are hidden but
                                // their text is kept.
                                if (extractUseFixed.value) {
                                    TextInput(stringResource(R.string.workflow_fixed_string_label), extractFixedValue)
                                } else if (extractMode.value == ExtractMode.RANDOM_INT) {
                                    TextInput(stringResource(R.string.workflow_min_value_label), extractRandomMinText)
                                    TextInput(stringResource(R.string.workflow_max_value_label), extractRandomMaxText)
                                } else {
                                    TextInput(stringResource(R.string.workflow_string_length_label), extractRandomStringLengthText)
                                    TextInput(stringResource(R.string.workflow_source_label), extractRandomStringCharset)
                                }
                            }
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = confirm) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel_action)) } }
    )

    // The current JSON text is parsed again here; if it is not a valid object, the schedule dialog
    // starts from its own defaults. The dialog leaves the composition when closed, so each opening
    // seeds it afresh. Its result replaces the whole config. A config holding an extra key plus
    // interval keys comes back with only schedule_type and either interval_ms or cron_expression.
    if (showScheduleDialog.value) {
        val current = runCatching { JSONObject(triggerConfig.value) }.getOrNull()
        ScheduleConfigDialog(
            initialConfig = current?.keys()?.asSequence()?.associateWith { current.getString(it) } ?: emptyMap(),
            onDismiss = { showScheduleDialog.value = false },
            onConfirm = { config ->
                triggerConfig.value = JSONObject(config).toString()
                showScheduleDialog.value = false
            }
        )
    }
}

/**
 * A single-line field bound directly to a string state. It is used for the extract settings,
 * including the numeric ones, and it does no filtering.
 */
@Composable
private fun TextInput(label: String, state: MutableState<String>) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Horizontal scrolling keeps every chip reachable when the enum has more constants than fit the
 * width.
 */
@Composable
private fun <T : Enum<T>> ChoiceRow(choices: List<T>, state: MutableState<T>) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        choices.forEach { choice ->
            FilterChip(selected = state.value == choice, onClick = { state.value = choice }, label = { Text(choice.name) })
        }
    }
}

/** A static text, or (when "reference" is ticked) another node whose result is used. */
@Composable
private fun ValueInput(label: String, isReference: MutableState<Boolean>, value: MutableState<String>, nodes: List<WorkflowNode>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.weight(1f)) {
            if (isReference.value) {
                // In reference mode, value holds the id of the picked node.
                NodePicker(label, value.value, nodes) { value.value = it }
            } else {
                TextInput(label, value)
            }
        }
        // Switching between literal and reference clears the value, since a literal text and a
        // node id are not interchangeable.
        Checkbox(checked = isReference.value, onCheckedChange = { isReference.value = it; value.value = "" })
    }
}

/**
 * Shows the chosen node's name, or a prompt when nodeId matches none of nodes (an empty id
 * included). Picking a node reports its id and closes the menu.
 */
@Composable
private fun NodePicker(label: String, nodeId: String, nodes: List<WorkflowNode>, onPick: (String) -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded.value = true }) {
            Text("$label: " + (nodes.firstOrNull { it.id == nodeId }?.name ?: stringResource(R.string.workflow_select_predecessor_node)))
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // With no nodes to offer, a single item says so and only closes the menu.
            if (nodes.isEmpty()) {
                DropdownMenuItem(text = { Text(stringResource(R.string.workflow_no_available_predecessor_nodes)) }, onClick = { expanded.value = false })
            }
            nodes.forEach { n ->
                DropdownMenuItem(text = { Text(n.name) }, onClick = { onPick(n.id); expanded.value = false })
            }
        }
    }
}

/** Parameter rows: a name (for tool parameters) and a static or referenced value, with add / delete. */
@Composable
private fun ParameterRows(rows: MutableState<List<ParameterConfig>>, nodes: List<WorkflowNode>, withKey: Boolean) {
    // Rows are addressed by position: each row captures its index, so edits and deletes act on
    // that index of the list as it stood when composed.
    rows.value.forEachIndexed { index, row ->
        fun update(changed: ParameterConfig) {
            // Copies the list, replaces one row and assigns the copy, so the state gets a new list
            // and the rows recompose.
            rows.value = rows.value.toMutableList().also { it[index] = changed }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                if (withKey) {
                    OutlinedTextField(
                        value = row.key,
                        onValueChange = { update(row.copy(key = it)) },
                        label = { Text(stringResource(R.string.workflow_param_name_label)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().testTag("workflow_param_key_$index")
                    )
                }
                if (row.isReference) {
                    NodePicker(stringResource(R.string.workflow_param_value_label), row.value, nodes) { update(row.copy(value = it)) }
                } else {
                    OutlinedTextField(
                        value = row.value,
                        onValueChange = { update(row.copy(value = it)) },
                        label = { Text(stringResource(R.string.workflow_param_value_label)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().testTag("workflow_param_value_$index")
                    )
                }
            }
            // Ticking or unticking reference also clears the value, as in ValueInput.
            Checkbox(checked = row.isReference, onCheckedChange = { update(row.copy(isReference = it, value = "")) })
            // Keeps every row except this index. Deleting index 1 of [a, b, c] leaves [a, c], and
            // the later rows shift down one position.
            IconButton(onClick = { rows.value = rows.value.filterIndexed { i, _ -> i != index } }) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.workflow_delete_param))
            }
        }
    }
    // A new row starts as an empty literal with an empty key; its button label reuses the
    // parameter name string.
    TextButton(onClick = { rows.value = rows.value + ParameterConfig("", false, "") }) {
        Icon(Icons.Default.Add, contentDescription = null)
        Text(stringResource(R.string.workflow_param_name_label))
    }
}
