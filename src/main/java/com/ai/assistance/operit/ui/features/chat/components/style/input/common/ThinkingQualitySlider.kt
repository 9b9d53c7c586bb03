/*
 * Lays out the thinking quality slider beside its info button.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The thinking quality (1 to 3) with its info icon. */
@Composable
fun ThinkingQualitySlider(level: Int, onLevelChange: (Float) -> Unit, onInfoClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // With a 1 to 3 range and one step, the thumb settles on 1, 2 or 3. Values come back as
        // floats, and the caller converts them.
        Slider(value = level.toFloat(), onValueChange = onLevelChange, valueRange = 1f..3f, steps = 1, modifier = Modifier.weight(1f))
        // A fixed 28dp info button that runs onInfoClick.
        IconButton(onClick = onInfoClick, modifier = Modifier.size(28.dp), content = `ComposableSingletons$ThinkingQualitySliderKt`.`lambda$1446232458`)
    }
}
