/*
 * Adapts a Color callback into a picker move, so choosing a colour updates the shared controller.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.ui.graphics.Color

import com.github.skydoves.colorpicker.compose.ColorPickerController

internal class ColorSelectHandler4(
    private val pickerController: ColorPickerController
) : (Color) -> Unit {

    override fun invoke(color: Color) {
        // fromUser = true flags the selection as made by the user rather than set by code.
        pickerController.selectByColor(color, fromUser = true)
    }
}
