/*
 * Carries a plain string as tool result data, printing as the bare string.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/** Wrapper for string result */
@Serializable
data class StringResultData(val value: String) : ToolResultData() {
    override fun toString(): String {
        return value
    }
}
