package com.ai.assistance.operit.ui.features.settings.sections

/**
 * Both flags are fixed when the handler is built, so it must be rebuilt whenever either toggle
 * changes.
 */
class StatusBarColorClickHandler(
    private val statusBarTransparentInput: Boolean,
    private val statusBarHiddenInput: Boolean,
    private val onShowColorPicker: (String) -> Unit
) : () -> Unit {

    override fun invoke() {
        // The color only applies to a visible, non-transparent status bar
        if (!statusBarTransparentInput && !statusBarHiddenInput) {
            onShowColorPicker("statusBar")
        }
    }
}
