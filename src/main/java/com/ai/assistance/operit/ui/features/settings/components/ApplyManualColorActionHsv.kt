/*
 * Bundles the same nine inputs into a no-argument callback that applies a manually entered colour
 * to the picker.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.runtime.MutableState

import com.github.skydoves.colorpicker.compose.ColorPickerController

internal class ApplyManualColorActionHsv(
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
        // The arguments go in constructor order: mode, hex, R, G, B, H, S, V, then the controller.
        // applyManualColor reads each state's current text at call time.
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
