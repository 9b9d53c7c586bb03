/*
 * Renders up to three of a character card's attached tags as small chips inside a flow row, then a
 * "+N" text for any further tag ids. Render extends FlowRowScope, so it can only be called inside
 * a FlowRow content block.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.PromptTag

internal class CharacterCardTagChips(
    private val characterCard: CharacterCard,
    private val allTags: List<PromptTag>
) {
    @Composable
    internal fun FlowRowScope.Render() {
        // Only the first three ids are looked up, and an id with no matching tag in allTags is
        // skipped, so fewer than three chips can appear.
        characterCard.attachedTagIds.take(3).forEach { tagId ->
            val tag = allTags.find { it.id == tagId }
            if (tag != null) {
                AssistChip(
                    onClick = {},
                    label = { TagChipLabel(tag = tag) },
                    modifier = Modifier.height(24.dp),
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = MaterialTheme.colorScheme.secondaryContainer
                    )
                )
            }
        }

        // Counts ids, not found tags: five attached ids always show "+2", whatever the lookups
        // returned.
        if (characterCard.attachedTagIds.size > 3) {
            Text(
                text = "+${characterCard.attachedTagIds.size - 3}",
                style = MaterialTheme.typography.bodySmall,
                fontSize = 10.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
