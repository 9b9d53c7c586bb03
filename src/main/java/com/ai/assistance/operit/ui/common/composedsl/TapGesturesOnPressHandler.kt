/*
 * Forwards a tap-gesture press to the awaiting action dispatcher and reports where the press
 * landed.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

private suspend fun PressGestureScope.tapGesturesOnPressHandler(
    offset: Offset,
    pressActionId: String?,
    onActionAwait: (suspend (String, Any?) -> Any?)?,
    nodeInfo: ComposeDslDebugNodeInfo?
) {
    dispatchComposeDslModifierActionAwait(
        type = "tapGestures.onPress",
        actionId = pressActionId,
        event = mapOf("x" to offset.x, "y" to offset.y),
        onActionAwait = onActionAwait,
        nodeInfo = nodeInfo
    )
}
