/*
 * Draws a rounded, clickable chip with a small icon and a label. Its background, border and label
 * colour switch between a translucent white look and a primary-tinted look according to selected.
 * The chip holds no state: the caller passes selected and flips it in onClick. The icon tint
 * depends on iconTint alone, so the icon can be coloured while the chip is unselected.
 */
package com.ai.assistance.operit.ui.floating.ui.fullscreen.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Small translucent attachment chip; [iconTint] colours the icon with the primary colour. */
@Composable
fun GlassyChip(
    selected: Boolean,
    label: String,
    leadingIcon: ImageVector,
    iconTint: Boolean,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(14.dp)
    val primary = MaterialTheme.colorScheme.primary
    // clip comes before background and clickable so the fill and the press ripple stay inside the
    // 14 dp rounded shape. padding comes after clickable, so the padded area also reacts to
    // clicks.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .clip(shape)
            .background(if (selected) primary.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.55f))
            .border(0.5.dp, if (selected) primary.copy(alpha = 0.6f) else Color.White.copy(alpha = 0.7f), shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(12.dp), tint = if (iconTint) primary else Color.Gray)
        Spacer(Modifier.width(4.dp))
        Text(label, fontSize = 11.sp, color = if (selected) primary else Color.DarkGray)
    }
}
