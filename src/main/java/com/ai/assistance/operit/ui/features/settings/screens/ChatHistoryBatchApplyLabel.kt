/*
 * Supplies the batch apply button content, reading the shared states on each recomposition. While
 * submitting is true, a small spinner and an 8 dp gap come before the text. The text is picked
 * from the unbind flag, the group name and the selected target name.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

internal class ChatHistoryBatchApplyLabel(
        private val context: Context,
        private val submitting: MutableState<Boolean>,
        private val targetIsUnbind: MutableState<Boolean>,
        private val targetGroupName: MutableState<String>,
        private val selectedTargetName: MutableState<String?>
) {
    val content: @Composable RowScope.() -> Unit = {
        if (submitting.value) {
            CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // Label depends on whether the binding is removed and/or a group is set
        Text(
                text = if (targetIsUnbind.value && !targetGroupName.value.isBlank()) {
                    context.getString(R.string.apply_changes)
                } else if (targetIsUnbind.value) {
                    context.getString(R.string.remove_character_card_binding)
                } else if (!targetGroupName.value.isBlank()) {
                    // With only a group set, apply_group is shown only when no target name is
                    // chosen. Otherwise the card label is kept.
                    if (selectedTargetName.value.isNullOrBlank()) {
                        context.getString(R.string.apply_group)
                    } else {
                        context.getString(R.string.apply_character_card)
                    }
                } else {
                    // With neither unbind nor a group, the card label is the fallback.
                    context.getString(R.string.apply_character_card)
                }
        )
    }
}
