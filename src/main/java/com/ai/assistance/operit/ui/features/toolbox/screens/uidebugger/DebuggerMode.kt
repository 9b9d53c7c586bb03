package com.ai.assistance.operit.ui.features.toolbox.screens.uidebugger

/**
 * Enum representing the different debug modes.
 */
enum class DebuggerMode {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal values.
     */
    CLOSED,

    UI_ANALYSIS,

    ACTIVITY_MONITOR
}
