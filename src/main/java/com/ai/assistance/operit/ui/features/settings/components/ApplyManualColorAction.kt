/*
 * Bundles the manual colour-entry inputs (input mode, hex, RGB and HSV text states) and a picker
 * controller into a no-argument callback, so a button or keyboard action can trigger a manual
 * colour apply.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.runtime.MutableState

import com.github.skydoves.colorpicker.compose.ColorPickerController

internal class ApplyManualColorAction(
    private val inputModeState: MutableState<String>,
    private val hexInputState: MutableState<String>,
    private val rgbRState: MutableState<String>,
    private val rgbGState: MutableState<String>,
    private val rgbBState: MutableState<String>,
    private val hsvHState: MutableState<String>,
    private val hsvSState: MutableState<String>,
    private val hsvVState: MutableState<String>,
    private val pickerController: ColorPickerController
) : () -> Unit {

    override fun invoke() {
        // The states are passed as objects, not their current strings, so applyManualColor reads
        // whatever text they hold when the action fires.
        applyManualColor(
            inputModeState,
            hexInputState,
            rgbRState,
            rgbGState,
            rgbBState,
            hsvHState,
            hsvSState,
            hsvVState,
            pickerController
        )
    }
}
