/*
 * Draws a rounded chip that tells a click from a long press. The Surface handles ordinary clicks,
 * while a pointerInput loop runs quickAccessLongPress once per gesture and shares the
 * suppressClickOnce flag with the click handler, so that the click reported when a long press ends
 * can be dropped instead of also opening the chip. A selected chip uses the primary container
 * color, others the surface variant.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

/** A quick-access chip (bookmark) that opens on click and shows its menu on long press. */
@Composable
fun QuickAccessChipWithLongPress(
    label: String,
    icon: ImageVector,
    isSelected: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {
    // Remembered so it survives recomposition between the long press that sets it and the click
    // that clears it.
    val suppressClickOnce = remember { mutableStateOf(false) }
    Surface(
        onClick = {
            // The release that ends a long press also clicks: that one click is skipped.
            if (suppressClickOnce.value) suppressClickOnce.value = false else onClick()
        },
        shape = RoundedCornerShape(8.dp),
        color = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.pointerInput(onLongPress) {
            awaitEachGesture { quickAccessLongPress(onLongPress, suppressClickOnce) }
        }
    ) {
        // Fixed layout: a 16 dp icon, a 6 dp gap, then the label.
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text(label, style = MaterialTheme.typography.labelLarge)
        }
    }
}
