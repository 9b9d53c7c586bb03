/*
 * Three display modes, distinguished by column count: one, two or three.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components

enum class DisplayMode {
    SINGLE_COLUMN,
    TWO_COLUMNS,
    THREE_COLUMNS
}
