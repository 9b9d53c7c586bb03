/*
 * Builds a column-scoped composable for one memory-space profile. It draws a full-width, padded
 * row with a radio button and the profile name. Both are shown as selected when selectedProfileId
 * equals the profile's id. Clicking the radio button sends that id to onProfileSelected through a
 * remembered ProfileRadioSelectedAction.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.data.model.MemorySpace

fun profileSelectionContent(
    selectedProfileId: String,
    profile: MemorySpace,
    onProfileSelected: (String) -> Unit,
): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val selected = selectedProfileId == profile.id
        // Keyed only on the callback and the profile, so the action is rebuilt only when one of
        // them changes; selection is read separately.
        val onClick = remember(onProfileSelected, profile) {
            ProfileRadioSelectedAction(
                onProfileSelected = onProfileSelected,
                profile = profile,
            )
        }
        RadioButton(selected = selected, onClick = onClick)
        Spacer(modifier = Modifier.width(8.dp))
        // The name is bold only for the selected profile, matching the radio button: with
        // selectedProfileId "a", only the profile whose id is "a" is bold.
        Text(
            text = profile.name,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = if (selectedProfileId == profile.id) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
