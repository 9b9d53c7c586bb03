/*
 * Provides ready-made Compose content lambdas for chat multi-select actions, reading playback
 * controls and a delete confirmation. Each value is created once and handed out unchanged, so a
 * caller that passes it into a slot hands over the same lambda instance on every recomposition.
 * Each lambda emits a single Icon or Text, and its string is resolved with stringResource at
 * composition time, so it follows the current locale and configuration. No state is shared and no
 * call order is required.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

/**
 * The outer object only groups the nested one and has no members of its own.
 */
object ComposableSingletons {
    /**
     * All values are read-only and set once when this object is first accessed, so repeated reads
     * return the same reference.
     */
    object ChatScreenContentKt {
        val exitMultiSelectIcon: @Composable () -> Unit =
                @Composable {
                    // This icon is 18dp and tinted onSurface, while every other tinted icon here
                    // uses onSurfaceVariant, so this one gets the stronger contrast.
                    Icon(
                            Icons.Filled.Close,
                            contentDescription = stringResource(R.string.exit_multi_select),
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurface
                    )
                }
        val multiSelectActionsIcon: @Composable () -> Unit =
                @Composable {
                    // Icons.Default refers to the same set as Icons.Filled, so this is the filled
                    // MoreVert glyph.
                    Icon(
                            Icons.Default.MoreVert,
                            contentDescription = stringResource(R.string.multi_select_actions),
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
        val copyTextLabel: @Composable () -> Unit =
                @Composable {
                    // The explicit 13.sp replaces only the font size of bodyMedium and keeps its
                    // other text attributes, such as weight and line height.
                    Text(
                            text = stringResource(R.string.copy_text),
                            style = MaterialTheme.typography.bodyMedium,
                            fontSize = 13.sp
                    )
                }
        val copyIcon: @Composable () -> Unit =
                @Composable {
                    // Action icons are 16dp, smaller than the 18dp icons above, and their content
                    // description reuses the label's string.
                    Icon(
                            Icons.Default.ContentCopy,
                            contentDescription = stringResource(R.string.copy_text),
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
        val addToMemoryLabel: @Composable () -> Unit =
                @Composable {
                    // Each label/icon pair reads the same resource, so the spoken description of
                    // an icon matches the text shown next to it.
                    Text(
                            text = stringResource(R.string.add_selected_to_memory),
                            style = MaterialTheme.typography.bodyMedium,
                            fontSize = 13.sp
                    )
                }
        val addToMemoryIcon: @Composable () -> Unit =
                @Composable {
                    // CheckCircle stands for adding to memory; its description uses the same
                    // add_selected_to_memory string as the label above.
                    Icon(
                            Icons.Default.CheckCircle,
                            contentDescription = stringResource(R.string.add_selected_to_memory),
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
        val shareSelectedLabel: @Composable () -> Unit =
                @Composable {
                    Text(
                            text = stringResource(R.string.share_selected),
                            style = MaterialTheme.typography.bodyMedium,
                            fontSize = 13.sp
                    )
                }
        val shareIcon: @Composable () -> Unit =
                @Composable {
                    // Share uses the same 16dp size and onSurfaceVariant tint as the other action
                    // icons, so they line up visually.
                    Icon(
                            Icons.Default.Share,
                            contentDescription = stringResource(R.string.share_selected),
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
        val deleteSelectedLabel: @Composable () -> Unit =
                @Composable {
                    Text(
                            text = stringResource(R.string.delete_selected),
                            style = MaterialTheme.typography.bodyMedium,
                            fontSize = 13.sp
                    )
                }
        val deleteIcon: @Composable () -> Unit =
                @Composable {
                    // Delete keeps the neutral onSurfaceVariant tint instead of an error color,
                    // like the other action icons.
                    Icon(
                            Icons.Default.Delete,
                            contentDescription = stringResource(R.string.delete_selected),
                            modifier = Modifier.size(16.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
        val pauseIcon: @Composable () -> Unit =
                @Composable {
                    // The playback icons set no tint, so Icon falls back to the current
                    // LocalContentColor supplied by whatever container hosts them.
                    Icon(
                            Icons.Filled.Pause,
                            contentDescription = stringResource(R.string.pause_reading),
                            modifier = Modifier.size(24.dp)
                    )
                }
        val playIcon: @Composable () -> Unit =
                @Composable {
                    // PlayArrow is paired with resume_reading instead of a start action, so its
                    // description names resuming.
                    Icon(
                            Icons.Filled.PlayArrow,
                            contentDescription = stringResource(R.string.resume_reading),
                            modifier = Modifier.size(24.dp)
                    )
                }
        val stopIcon: @Composable () -> Unit =
                @Composable {
                    Icon(
                            Icons.Filled.Stop,
                            contentDescription = stringResource(R.string.stop_reading),
                            modifier = Modifier.size(24.dp)
                    )
                }
        /**
         * The RowScope receiver lets this value fill slots typed RowScope.() -> Unit, such as
         * Material3 Button content. The body never uses the scope.
         */
        val confirmDeleteButtonText: @Composable RowScope.() -> Unit =
                @Composable {
                    Text(text = stringResource(R.string.confirm_delete_action))
                }
        /**
         * The cancel text takes the same RowScope-typed slot form as the confirm-delete text
         * above.
         */
        val cancelButtonText: @Composable RowScope.() -> Unit =
                @Composable {
                    Text(text = stringResource(R.string.common_cancel))
                }
        /**
         * Unlike the two button texts, this has no receiver, so it fits slots typed () -> Unit.
         */
        val confirmDeleteText: @Composable () -> Unit =
                @Composable {
                    Text(text = stringResource(R.string.confirm_delete))
                }
    }
}
