/*
 * Bundles five appearance flags. As a data class, styles with matching flags compare equal.
 */
package com.ai.assistance.operit.ui.features.chat.webview

internal data class MentionSuggestionPanelStyle(
    val hasBackgroundImage: Boolean,
    val chatInputTransparent: Boolean,
    val chatInputFloating: Boolean,
    val chatInputLiquidGlass: Boolean,
    val chatInputWaterGlass: Boolean
)
