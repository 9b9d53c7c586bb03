/*
 * Draws identity tags as filter chips inside a flow row: the fixed options first, then the custom
 * tags. A chip is selected when its text is in the shared selection set, and tapping it adds or
 * removes that text. Custom chips also have a close icon that deletes the tag from both the custom
 * set and the selection.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@SuppressLint("ComposableNaming")
internal class IdentityChips(
    private val identityOptions: List<String>,
    private val selectedIdentity: MutableState<Set<String>>,
    private val customIdentityTags: MutableState<Set<String>>
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(flowRowScope: FlowRowScope) {
        // A tag that is in both the options and the custom set is drawn twice; both chips share
        // one selection entry, so they toggle together.
        for (tag in identityOptions) {
            val isSelected = selectedIdentity.value.contains(tag)
            // The click lambda is keyed on isSelected as well as on tag, so it is rebuilt after
            // each toggle, and the captured flag decides whether to remove or add.
            val onSelected = androidx.compose.runtime.remember(isSelected, tag) {
                {
                    selectedIdentity.value = if (isSelected) {
                        selectedIdentity.value - tag
                    } else {
                        selectedIdentity.value + tag
                    }
                }
            }
            androidx.compose.material3.FilterChip(
                selected = isSelected,
                onClick = onSelected,
                label = { Text(tag) },
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp)
            )
        }
        for (tag in customIdentityTags.value) {
            val isSelected = selectedIdentity.value.contains(tag)
            // This lambda is keyed only on tag, so it survives toggles and has to read the current
            // selection when clicked rather than use a captured flag.
            val onSelected = androidx.compose.runtime.remember(tag) {
                {
                    selectedIdentity.value = if (tag in selectedIdentity.value) {
                        selectedIdentity.value - tag
                    } else {
                        selectedIdentity.value + tag
                    }
                }
            }
            androidx.compose.material3.FilterChip(
                selected = isSelected,
                onClick = onSelected,
                label = { Text(tag) },
                modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
                trailingIcon = {
                    // Removes the custom tag and its selection
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.clickable {
                            // Removing the tag from the selection too means no selected entry is
                            // left behind for a chip that no longer exists.
                            customIdentityTags.value = customIdentityTags.value - tag
                            selectedIdentity.value = selectedIdentity.value - tag
                        }
                    )
                }
            )
        }
    }
}
