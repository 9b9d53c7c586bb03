/*
 * Round-trips the default Material 3 Typography through toSerializable, JSON encoding and
 * decoding, and toComposeTypography, then compares a font size, a line height and a font weight
 * from different styles.
 */
package com.ai.assistance.operit.data.model

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontWeight
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class SerializableTypographyTest {
    @Test
    fun typographySurvivesJsonRoundTrip() {
        // The library's default Typography supplies known values for every style.
        val original = Typography()
        val json = Json.encodeToString(SerializableTypography.serializer(), original.toSerializable())
        val restored = Json.decodeFromString(SerializableTypography.serializer(), json).toComposeTypography()
        assertEquals(original.bodyLarge.fontSize, restored.bodyLarge.fontSize)
        assertEquals(original.titleLarge.lineHeight, restored.titleLarge.lineHeight)
        // A missing weight on the original is expected to come back as FontWeight.Normal.
        assertEquals(original.labelSmall.fontWeight ?: FontWeight.Normal, restored.labelSmall.fontWeight)
    }
}
