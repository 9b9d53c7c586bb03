/*
 * Exercises the drag helpers of the monospace canvas code using plain state holders and a range of
 * 1000. It checks which drags are claimed or yielded to the parent, and how updateOffsets clamps
 * vertical scroll and switches auto-scroll.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CanvasMonospaceGesturesTest {
    @Test
    fun dragsScrollWithinRangeAndFollowTheBottom() {
        val vertical = mutableStateOf(0f)
        val horizontal = mutableStateOf(0f)
        val programmatic = mutableStateOf(false)
        val autoScroll = mutableStateOf(true)
        // At the top, a downward drag belongs to the parent; an upward one scrolls the code.
        assertFalse(shouldClaimDrag(false, 1000f, vertical, 0f, horizontal, Offset(0f, 30f)))
        assertTrue(shouldClaimDrag(false, 1000f, vertical, 0f, horizontal, Offset(0f, -30f)))
        // A mostly horizontal move of (40, 5) is yielded to the parent under the same arguments.
        assertTrue(shouldYieldDragToParent(false, 1000f, 0f, vertical, horizontal, Offset(40f, 5f)))

        // Dragging up by 500 from 0 moves the offset to 500, and leaving the bottom turns
        // autoScroll off.
        assertTrue(updateOffsets(1000f, false, 0f, vertical, horizontal, programmatic, autoScroll, 0f, -500f))
        assertEquals(500f, vertical.value)
        assertFalse(autoScroll.value)
        // A further 900 would reach 1400 but is clamped to 1000. Reaching the bottom turns
        // autoScroll back on.
        assertTrue(updateOffsets(1000f, false, 0f, vertical, horizontal, programmatic, autoScroll, 0f, -900f))
        assertEquals(1000f, vertical.value)
        assertTrue(autoScroll.value)
        // Nothing left to move: the move is handed on.
        assertFalse(updateOffsets(1000f, false, 0f, vertical, horizontal, programmatic, autoScroll, 0f, -10f))
    }
}
