/*
 * Draws a compact label for the chosen model: its name on one line, followed by an arrow that
 * shows whether the model selector popup is open. The row only reads the shared popup flag and
 * never writes it, so opening and closing are left to other handlers. The Context is used only to
 * fetch the icon's localized description.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ModelLabelRow(
        modelLabel: String,
        showModelSelectorPopup: MutableState<Boolean>,
        context: Context
) {
    Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
    ) {
        // Long names are cut to a single line with an ellipsis once they reach 160 dp, so the
        // row's width stays bounded.
        Text(
                modelLabel,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 160.dp)
        )
        Spacer(Modifier.width(4.dp))
        // Reading the flag here makes the row recompose when the popup opens or closes, so the
        // arrow points up while open and down while closed.
        Icon(
                imageVector =
                        if (showModelSelectorPopup.value) Icons.Default.KeyboardArrowUp
                        else Icons.Default.KeyboardArrowDown,
                contentDescription = context.getString(R.string.select_model_config),
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
