/*
 * Draws one workflow node as a fixed 120 x 80 dp card and turns raw pointer input into the
 * canvas's drag, tap and long-press callbacks. The node's run state, if there is one, picks one
 * colour that tints the border, the type label and the state label. Any state at all also thickens
 * the border. Position is not handled here: the card only reports drag deltas through onDrag, and
 * the caller raises isDragging to lift its elevation.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.core.workflow.NodeExecutionState
import com.ai.assistance.operit.data.model.ConditionNode
import com.ai.assistance.operit.data.model.ExecuteNode
import com.ai.assistance.operit.data.model.ExtractNode
import com.ai.assistance.operit.data.model.LogicNode
import com.ai.assistance.operit.data.model.TriggerNode
import com.ai.assistance.operit.data.model.WorkflowNode

/**
 * A node on the workflow canvas (3 x 2 grid cells): its type, name and run state, coloured by the
 * state. Dragging moves it; a tap or a long press reports to the canvas.
 */
@Composable
fun DraggableNodeCard(
    node: WorkflowNode,
    isDragging: Boolean,
    executionState: NodeExecutionState?,
    onDragStart: () -> Unit,
    onDrag: (Offset) -> Unit,
    onDragStop: () -> Unit,
    onDragCancel: () -> Unit,
    onLongPress: () -> Unit,
    onClick: () -> Unit
) {
    // The gesture detectors are installed once; these keep them calling the latest callbacks.
    val drag by rememberUpdatedState(onDrag)
    val dragStart by rememberUpdatedState(onDragStart)
    val dragStop by rememberUpdatedState(onDragStop)
    val dragCancel by rememberUpdatedState(onDragCancel)
    val click by rememberUpdatedState(onClick)
    val longPress by rememberUpdatedState(onLongPress)

    // Pending shares the default outline colour with a null state; only the other four states get
    // fixed colours.
    val stateColor = when (executionState) {
        is NodeExecutionState.Running -> Color(0xFF2196F3)
        is NodeExecutionState.Success -> Color(0xFF4CAF50)
        is NodeExecutionState.Failed -> Color(0xFFF44336)
        is NodeExecutionState.Skipped -> Color(0xFF9E9E9E)
        else -> MaterialTheme.colorScheme.outline
    }
    // Used as an expression with no else branch, so the compiler requires these five cases to
    // cover every WorkflowNode type. A new node type will not compile until it gets a label here.
    val typeLabel = when (node) {
        is TriggerNode -> stringResource(R.string.workflow_node_label_trigger)
        is ExecuteNode -> stringResource(R.string.workflow_node_label_execute)
        is ConditionNode -> stringResource(R.string.workflow_node_label_condition)
        is LogicNode -> stringResource(R.string.workflow_node_label_logic)
        is ExtractNode -> stringResource(R.string.workflow_node_label_extract)
    }
    // A null state yields no label, which hides the third text line below.
    val stateLabel = when (executionState) {
        is NodeExecutionState.Pending -> stringResource(R.string.workflow_node_pending)
        is NodeExecutionState.Running -> stringResource(R.string.workflow_node_running)
        is NodeExecutionState.Success -> stringResource(R.string.workflow_node_success)
        is NodeExecutionState.Failed -> stringResource(R.string.workflow_node_failed)
        is NodeExecutionState.Skipped -> stringResource(R.string.workflow_node_skipped)
        null -> null
    }

    Card(
        modifier = Modifier
            .size(width = 120.dp, height = 80.dp)
            .pointerInput(Unit) {
                // Each move is consumed so it counts as handled for other pointer handlers. Its
                // amount, the offset since the previous drag event, goes unchanged to the latest
                // onDrag.
                detectDragGestures(
                    onDragStart = { dragStart() },
                    onDragEnd = { dragStop() },
                    onDragCancel = { dragCancel() },
                    onDrag = { change, amount ->
                        change.consume()
                        drag(amount)
                    }
                )
            }
            .pointerInput(Unit) {
                // Tap and long press come from a second detector on the same card, installed
                // alongside the drag detector.
                detectTapGestures(onTap = { click() }, onLongPress = { longPress() })
            },
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(if (executionState != null) 2.dp else 1.dp, stateColor),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isDragging) 8.dp else 2.dp)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(typeLabel, style = MaterialTheme.typography.labelSmall, color = stateColor)
            // Long names stop at two lines and end with an ellipsis.
            Text(node.name, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (stateLabel != null) {
                Text(stateLabel, style = MaterialTheme.typography.labelSmall, color = stateColor)
            }
        }
    }
}
