/*
 * Applies the same rule as ContextLengthSelector: maximizedLength if toolsChanged, else
 * minimizedLength.
 */
package com.ai.assistance.operit.services.core

class EffectiveContextLengthSelector {
    fun invoke(toolsChanged: Boolean, minimizedLength: Float, maximizedLength: Float): Float {
        return if (toolsChanged) maximizedLength else minimizedLength
    }
}
