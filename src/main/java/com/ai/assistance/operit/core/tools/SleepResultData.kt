/*
 * Serializable tool result carrying requested and actual sleep milliseconds.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class SleepResultData(val requestedMs: Int, val sleptMs: Int) : ToolResultData() {
    /**
     * Text form shows only sleptMs, omitting requestedMs.
     */
    override fun toString(): String {
        return "Slept for ${sleptMs}ms"
    }
}
