/*
 * Checks parseManualColor, which turns the text typed in hex, rgb or hsv mode into a Color, or
 * returns null when the input is invalid.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorPickerDialogTest {
    /**
     * Fields of the modes not under test default to empty strings, so each call only fills the
     * inputs for its mode.
     */
    private fun parse(mode: String, hex: String = "", rgb: List<String> = listOf("", "", ""), hsv: List<String> = listOf("", "", "")) =
        parseManualColor(mode, hex, rgb[0], rgb[1], rgb[2], hsv[0], hsv[1], hsv[2])

    @Test
    fun typedColoursAreReadInEachInputModeAndInvalidOnesRejected() {
        // Six hex digits give an opaque colour (alpha FF). Eight digits carry alpha first, so
        // "80112233" keeps alpha 80.
        assertEquals(Color(0xFF112233), parse("hex", "#112233"))
        assertEquals(Color(0x80112233), parse("hex", "80112233"))
        // Five digits fit neither form and are rejected.
        assertNull(parse("hex", "#12345"))
        assertEquals(Color(255, 0, 10), parse("rgb", rgb = listOf("255", "0", "10")))
        // RGB parts must lie in 0..255, so 256 gives null.
        assertNull(parse("rgb", rgb = listOf("256", "0", "0")))
        // Saturation and value are typed as 0..100. Hue 0 with both at 100 gives pure red, and a
        // saturation of 101 is rejected.
        assertEquals(Color(0xFFFF0000), parse("hsv", hsv = listOf("0", "100", "100")))
        assertNull(parse("hsv", hsv = listOf("0", "101", "100")))
    }
}
