/*
 * Press handler for tap gestures that does nothing with the press scope or offset.
 */
package com.ai.assistance.operit.ui.common.composedsl

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

private suspend fun tapGesturesEmptyOnPressHandler(scope: PressGestureScope, offset: Offset) = Unit
