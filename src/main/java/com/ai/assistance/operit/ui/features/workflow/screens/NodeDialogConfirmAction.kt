/*
 * Turns the node dialog's current field values into a WorkflowNode when an instance is invoked as
 * a plain () -> Unit, for example as a button callback. Every field is read from its MutableState
 * holder at the moment of the call, so the node reflects whatever the dialog shows at
 * confirmation, not at construction. A name is settled first, with a per-type default when the
 * name field is blank. Then, in edit mode, the existing node is copied with the dialog values,
 * keyed on its runtime class; otherwise a fresh node is built from the selected type string.
 * Unparsable numbers and bad JSON fall back to fixed defaults instead of failing.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.ai.assistance.operit.R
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

import org.json.JSONObject

/**
 * Confirm action of the node dialog: builds the node from the dialog state
 * (updating the edited node or creating a new one) and passes it to onConfirm.
 */
internal class NodeDialogConfirmAction(
    private val triggerTypes: Map<String, String>,
    private val context: Context,
    private val nodeTypes: Map<String, String>,
    private val isEditMode: Boolean,
    private val node: WorkflowNode?,
    private val onConfirm: (WorkflowNode) -> Unit,
    private val nameDelegate: MutableState<String>,
    private val nodeTypeDelegate: MutableState<String>,
    private val triggerTypeDelegate: MutableState<String>,
    private val actionTypeDelegate: MutableState<String>,
    private val descriptionDelegate: MutableState<String>,
    private val triggerConfigDelegate: MutableState<String>,
    private val actionConfigPairsDelegate: MutableState<List<ParameterConfig>>,
    private val conditionLeftIsReferenceDelegate: MutableState<Boolean>,
    private val conditionLeftValueDelegate: MutableState<String>,
    private val conditionOperatorDelegate: MutableState<ConditionOperator>,
    private val conditionRightIsReferenceDelegate: MutableState<Boolean>,
    private val conditionRightValueDelegate: MutableState<String>,
    private val logicOperatorDelegate: MutableState<LogicOperator>,
    private val extractSourceIsReferenceDelegate: MutableState<Boolean>,
    private val extractSourceValueDelegate: MutableState<String>,
    private val extractModeDelegate: MutableState<ExtractMode>,
    private val extractExpressionDelegate: MutableState<String>,
    private val extractGroupTextDelegate: MutableState<String>,
    private val extractDefaultValueDelegate: MutableState<String>,
    private val extractOthersDelegate: MutableState<List<ParameterConfig>>,
    private val extractStartIndexTextDelegate: MutableState<String>,
    private val extractLengthTextDelegate: MutableState<String>,
    private val extractRandomMinTextDelegate: MutableState<String>,
    private val extractRandomMaxTextDelegate: MutableState<String>,
    private val extractRandomStringLengthTextDelegate: MutableState<String>,
    private val extractRandomStringCharsetDelegate: MutableState<String>,
    private val extractUseFixedDelegate: MutableState<Boolean>,
    private val extractFixedValueDelegate: MutableState<String>
) : () -> Unit {
    // Each call builds exactly one node and hands it to onConfirm; nothing is validated beyond
    // blank checks, and number or JSON parse failures are replaced by defaults.
    override fun invoke() {
        // ifBlank also treats a whitespace-only name as blank. For the listed trigger types the
        // label comes from triggerTypes, and a missing map entry gives an empty name; e.g. blank
        // name, type "trigger", trigger "schedule" yields triggerTypes["schedule"].
        val name = nameDelegate.value.ifBlank {
            // The default name follows the selected type string even in edit mode, where the class
            // of the built node follows the existing node instead; the two are decided
            // independently.
            when (nodeTypeDelegate.value) {
                "trigger" -> when (triggerTypeDelegate.value) {
                    "manual" -> triggerTypes["manual"] ?: ""
                    "schedule" -> triggerTypes["schedule"] ?: ""
                    "tasker" -> triggerTypes["tasker"] ?: ""
                    "intent" -> triggerTypes["intent"] ?: ""
                    "speech" -> triggerTypes["speech"] ?: ""
                    else -> context.getString(R.string.workflow_trigger_fallback)
                }
                "execute" -> actionTypeDelegate.value.ifBlank { context.getString(R.string.workflow_default_execute_action) }
                "condition" -> context.getString(R.string.workflow_node_default_name_condition)
                "logic" -> context.getString(R.string.workflow_node_default_name_logic)
                "extract" -> context.getString(R.string.workflow_node_default_name_extract)
                else -> nodeTypes[nodeTypeDelegate.value] ?: context.getString(R.string.workflow_node_fallback)
            }
        }

        // Both conditions are needed: edit mode with a null node falls through to the create
        // branch and builds a new node from the type selector.
        val resultNode = if (isEditMode && node != null) {
            // Smart casts let each branch call the matching copy; a node of any other class is
            // returned unchanged, so dialog edits to it are dropped.
            when (node) {
                is TriggerNode -> {
                    val description = descriptionDelegate.value
                    val triggerType = triggerTypeDelegate.value
                    // The trigger config text is parsed as one JSON object whose top-level keys
                    // become map keys; blank text gives an empty map.
                    val config = triggerConfigDelegate.value.let { configStr ->
                        if (configStr.isNotBlank()) {
                            // Any exception, such as malformed JSON or a top-level array like
                            // "[1]", discards the whole config rather than keeping a partial map.
                            try {
                                val jsonObj = JSONObject(configStr)
                                // getString is applied to every key, so each value ends up as a
                                // string; e.g. {"time":"08:00"} becomes a map of time to "08:00".
                                jsonObj.keys().asSequence().associateWith { jsonObj.getString(it) }
                            } catch (e: Exception) {
                                emptyMap()
                            }
                        } else {
                            emptyMap()
                        }
                    }
                    // copy keeps every field not named here, so properties the dialog does not
                    // edit survive the update.
                    node.copy(
                        name = name,
                        description = description,
                        triggerType = triggerType,
                        config = config
                    )
                }
                is ExecuteNode -> {
                    val description = descriptionDelegate.value
                    val actionType = actionTypeDelegate.value
                    // Rows with a blank key are dropped, while blank values are kept. associate
                    // keeps the last row for a repeated key, so rows (a,1), ( ,2), (a,3) give a
                    // map with only a to StaticValue("3").
                    val parameters = actionConfigPairsDelegate.value
                        .filter { it.key.isNotBlank() }
                        .associate { config ->
                            val value = if (config.isReference) {
                                // The isReference flag of each row decides whether its text is
                                // wrapped as a NodeReference or a StaticValue; the text itself is
                                // passed on unchanged.
                                ParameterValue.NodeReference(config.value)
                            } else {
                                ParameterValue.StaticValue(config.value)
                            }
                            config.key to value
                        }
                    node.copy(
                        name = name,
                        description = description,
                        actionType = actionType,
                        parameters = parameters
                    )
                }
                is ConditionNode -> {
                    val description = descriptionDelegate.value
                    // Both operands follow the same rule as parameter rows, and blank operand text
                    // is kept as is rather than rejected.
                    val left = if (conditionLeftIsReferenceDelegate.value) {
                        ParameterValue.NodeReference(conditionLeftValueDelegate.value)
                    } else {
                        ParameterValue.StaticValue(conditionLeftValueDelegate.value)
                    }
                    val operator = conditionOperatorDelegate.value
                    val right = if (conditionRightIsReferenceDelegate.value) {
                        ParameterValue.NodeReference(conditionRightValueDelegate.value)
                    } else {
                        ParameterValue.StaticValue(conditionRightValueDelegate.value)
                    }
                    node.copy(
                        name = name,
                        description = description,
                        left = left,
                        operator = operator,
                        right = right
                    )
                }
                is LogicNode -> {
                    val description = descriptionDelegate.value
                    // Only the operator is editable for logic nodes; every other field is kept by
                    // the copy below.
                    val operator = logicOperatorDelegate.value
                    node.copy(
                        name = name,
                        description = description,
                        operator = operator
                    )
                }
                is ExtractNode -> {
                    val description = descriptionDelegate.value
                    // The source uses the same reference-or-static rule as the condition operands.
                    val source = if (extractSourceIsReferenceDelegate.value) {
                        ParameterValue.NodeReference(extractSourceValueDelegate.value)
                    } else {
                        ParameterValue.StaticValue(extractSourceValueDelegate.value)
                    }
                    val mode = extractModeDelegate.value
                    val expression = extractExpressionDelegate.value
                    // Blank, non-numeric or out-of-range group text gives 0; negative numbers such
                    // as "-1" parse and pass through.
                    val groupIndex = extractGroupTextDelegate.value.toIntOrNull() ?: 0
                    val defaultValue = extractDefaultValueDelegate.value
                    // Unlike execute parameters, these entries are filtered on a blank value, not
                    // a blank key. List order is kept, and duplicates are allowed.
                    val others = extractOthersDelegate.value.filter { it.value.isNotBlank() }.map { config ->
                        if (config.isReference) {
                            ParameterValue.NodeReference(config.value)
                        } else {
                            ParameterValue.StaticValue(config.value)
                        }
                    }
                    // Start index defaults to 0 when the text does not parse.
                    val startIndex = extractStartIndexTextDelegate.value.toIntOrNull() ?: 0
                    // Length defaults to -1 when the text is blank or not an integer.
                    val length = extractLengthTextDelegate.value.toIntOrNull() ?: -1
                    val randomMin = extractRandomMinTextDelegate.value.toIntOrNull() ?: 0
                    // Min and max are parsed independently, each with its own default; e.g. min
                    // "5" with max "x" gives 5 and 100.
                    val randomMax = extractRandomMaxTextDelegate.value.toIntOrNull() ?: 100
                    // Random string length defaults to 8 when unparsable.
                    val randomStringLength = extractRandomStringLengthTextDelegate.value.toIntOrNull() ?: 8
                    // The charset is taken verbatim and may be empty.
                    val randomStringCharset = extractRandomStringCharsetDelegate.value
                    // The fixed-value flag and text are both stored, whatever the flag's state, so
                    // the text is kept even when the flag is off.
                    val useFixedValue = extractUseFixedDelegate.value
                    val fixedValue = extractFixedValueDelegate.value
                    node.copy(
                        name = name,
                        description = description,
                        source = source,
                        mode = mode,
                        expression = expression,
                        groupIndex = groupIndex,
                        defaultValue = defaultValue,
                        others = others,
                        startIndex = startIndex,
                        length = length,
                        randomMin = randomMin,
                        randomMax = randomMax,
                        randomStringLength = randomStringLength,
                        randomStringCharset = randomStringCharset,
                        useFixedValue = useFixedValue,
                        fixedValue = fixedValue
                    )
                }
                else -> node
            }
        } else {
            // Creation chooses the class from the type string; any unrecognised type yields a
            // TriggerNode with only name and description set, other fields taking constructor
            // defaults.
            when (nodeTypeDelegate.value) {
                "trigger" -> {
                    val description = descriptionDelegate.value
                    val triggerType = triggerTypeDelegate.value
                    // Same JSON rules as the edit branch: blank or unparsable text gives an empty
                    // map.
                    val config = triggerConfigDelegate.value.let { configStr ->
                        if (configStr.isNotBlank()) {
                            try {
                                val jsonObj = JSONObject(configStr)
                                jsonObj.keys().asSequence().associateWith { jsonObj.getString(it) }
                            } catch (e: Exception) {
                                emptyMap()
                            }
                        } else {
                            emptyMap()
                        }
                    }
                    // Fields not passed here take the TriggerNode constructor defaults.
                    TriggerNode(
                        name = name,
                        description = description,
                        triggerType = triggerType,
                        config = config
                    )
                }
                "execute" -> {
                    val description = descriptionDelegate.value
                    val actionType = actionTypeDelegate.value
                    // Same filtering and last-one-wins rule for duplicate keys as when editing.
                    val parameters = actionConfigPairsDelegate.value
                        .filter { it.key.isNotBlank() }
                        .associate { config ->
                            val value = if (config.isReference) {
                                ParameterValue.NodeReference(config.value)
                            } else {
                                ParameterValue.StaticValue(config.value)
                            }
                            config.key to value
                        }
                    ExecuteNode(
                        name = name,
                        description = description,
                        actionType = actionType,
                        parameters = parameters
                    )
                }
                "condition" -> {
                    val description = descriptionDelegate.value
                    // Operands are built exactly as in the edit branch, with blank text allowed.
                    val left = if (conditionLeftIsReferenceDelegate.value) {
                        ParameterValue.NodeReference(conditionLeftValueDelegate.value)
                    } else {
                        ParameterValue.StaticValue(conditionLeftValueDelegate.value)
                    }
                    val operator = conditionOperatorDelegate.value
                    val right = if (conditionRightIsReferenceDelegate.value) {
                        ParameterValue.NodeReference(conditionRightValueDelegate.value)
                    } else {
                        ParameterValue.StaticValue(conditionRightValueDelegate.value)
                    }
                    ConditionNode(
                        name = name,
                        description = description,
                        left = left,
                        operator = operator,
                        right = right
                    )
                }
                "logic" -> {
                    val description = descriptionDelegate.value
                    val operator = logicOperatorDelegate.value
                    // Only name, description and operator are supplied; everything else comes from
                    // LogicNode defaults.
                    LogicNode(
                        name = name,
                        description = description,
                        operator = operator
                    )
                }
                "extract" -> {
                    val description = descriptionDelegate.value
                    val source = if (extractSourceIsReferenceDelegate.value) {
                        ParameterValue.NodeReference(extractSourceValueDelegate.value)
                    } else {
                        ParameterValue.StaticValue(extractSourceValueDelegate.value)
                    }
                    val mode = extractModeDelegate.value
                    val expression = extractExpressionDelegate.value
                    // All numeric fields below use the same fallbacks as the edit branch: 0, 0,
                    // -1, 0, 100 and 8.
                    val groupIndex = extractGroupTextDelegate.value.toIntOrNull() ?: 0
                    val defaultValue = extractDefaultValueDelegate.value
                    // Entries with a blank value are dropped; the order of the rest is kept.
                    val others = extractOthersDelegate.value.filter { it.value.isNotBlank() }.map { config ->
                        if (config.isReference) {
                            ParameterValue.NodeReference(config.value)
                        } else {
                            ParameterValue.StaticValue(config.value)
                        }
                    }
                    val startIndex = extractStartIndexTextDelegate.value.toIntOrNull() ?: 0
                    val length = extractLengthTextDelegate.value.toIntOrNull() ?: -1
                    val randomMin = extractRandomMinTextDelegate.value.toIntOrNull() ?: 0
                    val randomMax = extractRandomMaxTextDelegate.value.toIntOrNull() ?: 100
                    val randomStringLength = extractRandomStringLengthTextDelegate.value.toIntOrNull() ?: 8
                    val randomStringCharset = extractRandomStringCharsetDelegate.value
                    val useFixedValue = extractUseFixedDelegate.value
                    val fixedValue = extractFixedValueDelegate.value
                    // Every dialog field is passed explicitly, so the new ExtractNode matches one
                    // produced by editing an existing node with the same dialog values.
                    ExtractNode(
                        name = name,
                        description = description,
                        source = source,
                        mode = mode,
                        expression = expression,
                        groupIndex = groupIndex,
                        defaultValue = defaultValue,
                        others = others,
                        startIndex = startIndex,
                        length = length,
                        randomMin = randomMin,
                        randomMax = randomMax,
                        randomStringLength = randomStringLength,
                        randomStringCharset = randomStringCharset,
                        useFixedValue = useFixedValue,
                        fixedValue = fixedValue
                    )
                }
                else -> TriggerNode(
                    name = name,
                    description = descriptionDelegate.value
                )
            }
        }
        // onConfirm is called once, synchronously, on the calling thread; this action does not
        // close the dialog or reset its state.
        onConfirm(resultNode)
    }
}
