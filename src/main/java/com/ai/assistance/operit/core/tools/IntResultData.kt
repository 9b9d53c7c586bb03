/*
 * Wraps one Int as serializable tool result data that prints as its bare number.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

@Serializable
data class IntResultData(val value: Int) : ToolResultData() {
    /**
     * Gives "42" instead of the data-class default "IntResultData(value=42)".
     */
    override fun toString(): String {
        return value.toString()
    }
}
