/*
 * Serializable tool result describing Bluetooth support, whether it is enabled, and a state label.
 */
package com.ai.assistance.operit.core.tools

import kotlinx.serialization.Serializable

/**
 * Data for current bluetooth state.
 */
@Serializable
data class BluetoothStateData(
    val supported: Boolean,
    val enabled: Boolean,
    val state: String,
) : ToolResultData() {
    override fun toString(): String {
        // An unsupported device overrides everything else, and the enabled flag never appears in
        // this text.
        if (!supported) return "Bluetooth is not supported on this device"
        return "Bluetooth state: $state"
    }
}
