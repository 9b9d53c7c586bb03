/*
 * Returns the transition's targetState at call time, so each call gives the visibility being
 * animated towards.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.animation.core.Transition

class TargetStateProvider1(
    private val transition: Transition<ScreenVisibility>
) : () -> ScreenVisibility {
    override fun invoke(): ScreenVisibility = transition.targetState
}
