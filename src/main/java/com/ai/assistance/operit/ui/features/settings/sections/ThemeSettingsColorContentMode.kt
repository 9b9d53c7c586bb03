/*
 * Two content modes for theme color settings: palette or interface.
 */
package com.ai.assistance.operit.ui.features.settings.sections

enum class ThemeSettingsColorContentMode {
    PALETTE,
    INTERFACE,
}
