/*
 * Wraps a ScreenVisibility transition as a function that returns its current segment fresh on
 * every call.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.animation.core.Transition

class SegmentProvider2(
    private val transition: Transition<ScreenVisibility>
) : () -> Transition.Segment<ScreenVisibility> {
    override fun invoke(): Transition.Segment<ScreenVisibility> =
        transition.segment
}
