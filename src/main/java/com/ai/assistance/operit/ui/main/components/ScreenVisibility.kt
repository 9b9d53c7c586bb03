/*
 * Two-state flag marking a screen as visible or hidden.
 */
package com.ai.assistance.operit.ui.main.components

enum class ScreenVisibility {
    VISIBLE,
    HIDDEN
}
