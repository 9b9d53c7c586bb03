/*
 * Serializable tool result recording how many bytes a write sent to the Bluetooth session named by
 * its identifier.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * Data for transferred bytes over Bluetooth.
 */
@Serializable
data class BluetoothTransferData(
    val sessionId: String,
    val bytesWritten: Int,
) : ToolResultData() {
    override fun toString(): String = "Wrote $bytesWritten bytes to Bluetooth session $sessionId"
}
