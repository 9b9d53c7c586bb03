/*
 * Composable that renders the node dialog's title from the current node type. Each of the five
 * known types builds its label and passes it through the shared example format resource, while any
 * other type falls back to a lookup in nodeTypes. Because it reads the three MutableState values
 * during composition, changing the node type, trigger type or action type recomposes the title.
 */
package com.ai.assistance.operit.ui.features.workflow.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

internal class NodeDialogNodeTitleLambda(
    private val triggerTypes: Map<String, String>,
    private val nodeTypes: Map<String, String>,
    private val nodeType: MutableState<String>,
    private val triggerType: MutableState<String>,
    private val actionType: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        val title = when (nodeType.value) {
            "trigger" -> {
                // A trigger id missing from triggerTypes, such as an empty string, shows the
                // manual trigger label instead.
                val triggerLabel = triggerTypes[triggerType.value] ?: stringResource(R.string.workflow_trigger_type_manual)
                stringResource(R.string.workflow_example_format, triggerLabel)
            }
            "execute" -> {
                // A blank action type, e.g. "  ", falls back to the default execute-action label.
                val actionLabel = actionType.value
                    .takeIf { it.isNotBlank() }
                    ?: stringResource(R.string.workflow_default_execute_action)
                stringResource(R.string.workflow_example_format, actionLabel)
            }
            "extract" -> {
                val extractLabel = stringResource(R.string.workflow_node_default_name_extract)
                stringResource(R.string.workflow_example_format, extractLabel)
            }
            "condition" -> {
                val conditionLabel = stringResource(R.string.workflow_node_default_name_condition)
                stringResource(R.string.workflow_example_format, conditionLabel)
            }
            "logic" -> {
                val logicLabel = stringResource(R.string.workflow_node_default_name_logic)
                stringResource(R.string.workflow_example_format, logicLabel)
            }
            else -> nodeTypes[nodeType.value] ?: ""
        }
        Text(title)
    }
}
