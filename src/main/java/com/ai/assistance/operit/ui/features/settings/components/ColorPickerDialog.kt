/*
 * Offers a colour picker dialog built on an HSV wheel whose ColorPickerController holds the
 * current colour: swatch taps and typed values move the controller, and Confirm reports its
 * selected colour as an ARGB int. Typed input goes through parseManualColor, which reads one of
 * three formats chosen by the input mode and returns null for anything it cannot read.
 * applyManualColor hands a parsed colour to the controller. Each format's text lives in its own
 * MutableState held by the dialog, so switching modes keeps what was typed in the others.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.github.skydoves.colorpicker.compose.ColorPickerController
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import com.github.skydoves.colorpicker.compose.rememberColorPickerController

/**
 * Eight fixed colours, drawn as tappable circles under the wheel.
 */
internal val colorSwatches = listOf(
    0xFF3D5AFE, 0xFF00897B, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF8E24AA, 0xFF546E7A
).map { Color(it) }

/** Parses a colour typed as hex (#RRGGBB / #AARRGGBB), RGB (0–255) or HSV (0–360, 0–100, 0–100); null when invalid. */
internal fun parseManualColor(mode: String, hex: String, r: String, g: String, b: String, h: String, s: String, v: String): Color? =
    when (mode) {
        "rgb" -> {
            // Empty or non-numeric text becomes null and fails the check, as does any value
            // outside 0..255; "255", "128", "0" passes, while "256" in any field rejects the whole
            // colour.
            val parts = listOf(r, g, b).map { it.toIntOrNull() }
            if (parts.any { it == null || it !in 0..255 }) null else Color(parts[0]!!, parts[1]!!, parts[2]!!)
        }
        "hsv" -> {
            // Hue 360 is accepted and wraps to 0 through % 360f, which is the same hue; saturation
            // and value are percentages scaled to 0..1, so "120", "50", "100" becomes hue 120,
            // saturation 0.5 and value 1.0.
            val hue = h.toFloatOrNull(); val sat = s.toFloatOrNull(); val value = v.toFloatOrNull()
            if (hue == null || sat == null || value == null || hue !in 0f..360f || sat !in 0f..100f || value !in 0f..100f) null
            else Color(android.graphics.Color.HSVToColor(floatArrayOf(hue % 360f, sat / 100f, value / 100f)))
        }
        else -> {
            // The leading # is optional, and the number of hex digits alone decides the format.
            val digits = hex.trim().removePrefix("#")
            val argb = digits.toLongOrNull(16)
            when {
                argb == null -> null
                // Six digits get a full alpha OR-ed on, so "#FF5722" becomes 0xFFFF5722; eight
                // digits are read with alpha first, so "80FF5722" keeps alpha 0x80; any other
                // length gives null.
                digits.length == 6 -> Color(0xFF000000 or argb)
                digits.length == 8 -> Color(argb)
                else -> null
            }
        }
    }

/** Moves the picker to the colour typed in the current input mode; invalid input is ignored. */
internal fun applyManualColor(
    inputMode: MutableState<String>,
    hex: MutableState<String>,
    r: MutableState<String>,
    g: MutableState<String>,
    b: MutableState<String>,
    h: MutableState<String>,
    s: MutableState<String>,
    v: MutableState<String>,
    controller: ColorPickerController
) {
    // Reads the text of every field, but parseManualColor uses only the fields of the given mode.
    parseManualColor(inputMode.value, hex.value, r.value, g.value, b.value, h.value, s.value, v.value)
        ?.let(ColorSelectHandler5(controller))
}

/** Colour picker: HSV wheel, swatches, and hex / RGB / HSV input; [onColorSelected] gets the ARGB int. */
@Composable
fun ColorPickerDialog(initialColor: Int, onDismiss: () -> Unit, onColorSelected: (Int) -> Unit) {
    // The controller is the one holder of the picked colour: the wheel, the swatches and the apply
    // button all write to it, and Confirm reads from it.
    val controller = rememberColorPickerController()
    val inputMode = remember { mutableStateOf("hex") }
    // Seeded from the initial colour with its alpha masked off, so 0x80FF5722 shows as "#FF5722"
    // and applying it unchanged gives an opaque colour; the RGB and HSV fields start empty.
    val hex = remember { mutableStateOf(String.format("#%06X", initialColor and 0xFFFFFF)) }
    val r = remember { mutableStateOf("") }
    val g = remember { mutableStateOf("") }
    val b = remember { mutableStateOf("") }
    val h = remember { mutableStateOf("") }
    val s = remember { mutableStateOf("") }
    val v = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.color_picker_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The wheel starts at initialColor; the colour that gets reported is read back
                // from controller when Confirm is pressed.
                HsvColorPicker(
                    modifier = Modifier.fillMaxWidth().height(200.dp),
                    controller = controller,
                    onColorChanged = ColorEnvelopeIgnoreHandler,
                    initialColor = Color(initialColor)
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One select handler is built for this composition and shared by all eight
                    // swatches.
                    val select = ColorSelectHandler4(controller)
                    colorSwatches.forEach { swatch ->
                        Box(Modifier.size(24.dp).background(swatch, CircleShape)
                            .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape).clickable { select(swatch) })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    listOf("hex", "rgb", "hsv").forEach { mode ->
                        FilterChip(inputMode.value == mode, { inputMode.value = mode }, label = { Text(mode.uppercase()) })
                    }
                }
                when (inputMode.value) {
                    "rgb" -> Row {
                        // R and G accept only digits, at most three of them, so no sign or decimal
                        // can be typed; values above 255 can still be entered and are rejected on
                        // apply.
                        OutlinedTextField(r.value, { if (it.all(Char::isDigit) && it.length <= 3) r.value = it }, Modifier.weight(1f), label = { Text("R") })
                        OutlinedTextField(g.value, { if (it.all(Char::isDigit) && it.length <= 3) g.value = it }, Modifier.weight(1f), label = { Text("G") })
                        OutlinedTextField(b.value, RgbBInputChangeHandler(b), Modifier.weight(1f), label = { Text("B") })
                    }
                    "hsv" -> Row {
                        OutlinedTextField(h.value, HsvHInputChangeHandler(h), Modifier.weight(1f), label = { Text("H") })
                        OutlinedTextField(s.value, HsvSInputChangeHandler(s), Modifier.weight(1f), label = { Text("S") })
                        OutlinedTextField(v.value, HsvVInputChangeHandler(v), Modifier.weight(1f), label = { Text("V") })
                    }
                    else -> OutlinedTextField(hex.value, { hex.value = it.take(9) }, label = { Text(stringResource(R.string.color_hex)) }, singleLine = true)
                }
                // The click handler depends on the input mode, with HSV getting its own; both are
                // given every field state and the controller.
                TextButton(onClick = if (inputMode.value == "hsv") ApplyManualColorActionHsv(inputMode, hex, r, g, b, h, s, v, controller)
                    else ApplyManualColorAction(inputMode, hex, r, g, b, h, s, v, controller)) {
                    Text(stringResource(R.string.color_apply_input))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onColorSelected(controller.selectedColor.value.toArgb()) }) { Text(stringResource(R.string.confirm)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } }
    )
}
