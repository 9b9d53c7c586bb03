/*
 * Acts as a no-argument callback that opens the color picker for the "appBar" target.
 */
package com.ai.assistance.operit.ui.features.settings.sections

class ShowAppBarColorPickerAction(
    private val onShowColorPicker: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onShowColorPicker("appBar")
    }
}
