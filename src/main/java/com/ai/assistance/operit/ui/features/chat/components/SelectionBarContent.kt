/*
 * Draws the toolbar shown while chat messages are being multi-selected, reading and writing the
 * selection through shared MutableState holders passed in by the caller. The left side offers an
 * exit button and a title driven by the selected count; the right side holds select-all,
 * share-as-image and delete buttons. Each button hands its work to a small action object built
 * from the same state, so changing the selection recomposes the title and every enabled flag. The
 * many colors and chatStyle are not used for drawing here; they are only forwarded to the share
 * action.
 */
package com.ai.assistance.operit.ui.features.chat.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.material3.AlertDialog
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.ui.features.chat.viewmodel.ChatViewModel

/**
 * Multi-select message toolbar: exit icon, "N selected" / "multi-select" label, then
 * select-all, share as image, and delete actions.
 */
internal class SelectionBarContent(
        private val isMultiSelectMode: MutableState<Boolean>,
        private val selectedMessageIndices: MutableState<Set<Int>>,
        private val selectableMessageIndices: Set<Int>,
        private val isGeneratingImage: MutableState<Boolean>,
        private val actualViewModel: ChatViewModel,
        private val context: Context,
        private val userMessageColor: Color,
        private val aiMessageColor: Color,
        private val userTextColor: Color,
        private val aiTextColor: Color,
        private val systemMessageColor: Color,
        private val systemTextColor: Color,
        private val thinkingBackgroundColor: Color,
        private val thinkingTextColor: Color,
        private val chatStyle: ChatStyle
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // SpaceBetween pushes the exit and title group to the start and the action buttons to the
        // end of the full-width row.
        Row(
                modifier =
                        Modifier.fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                        onClick =
                                remember {
                                    // remember with no keys keeps the first ExitMultiSelectAction
                                    // built at this position, even if the bar is later recomposed
                                    // with different state objects.
                                    ExitMultiSelectAction(isMultiSelectMode, selectedMessageIndices)
                                },
                        modifier = Modifier.size(32.dp)
                ) { ExitIcon() }

                // Example: with nothing selected the title is the plain multi_select string; with
                // indices {1, 4, 7} selected it is selected_count formatted with 3.
                val selectedCount = selectedMessageIndices.value.size
                val title =
                        if (selectedCount == 0) {
                            stringResource(R.string.multi_select)
                        } else {
                            stringResource(R.string.selected_count, selectedCount)
                        }
                Text(
                        text = title,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyMedium
                )
            }

            // True only when every selectable index is in the selection, for example selectable
            // {0, 1, 2} and selected {0, 1, 2, 5}; an empty selectable set always gives false, so
            // an empty list never counts as all selected.
            val allSelected =
                    selectableMessageIndices.isNotEmpty() &&
                            selectableMessageIndices.all { it in selectedMessageIndices.value }
            // Sharing needs at least one selected message and no image generation in progress, so
            // the share button stays disabled for as long as isGeneratingImage is true.
            val canSendAll = selectedMessageIndices.value.isNotEmpty() && !isGeneratingImage.value

            Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // Unlike the exit action, this action is built anew on each recomposition, so it
                // receives the allSelected value of this recomposition rather than a stale one.
                TextButton(
                        onClick =
                                ToggleSelectAllAction(
                                        allSelected,
                                        selectableMessageIndices,
                                        selectedMessageIndices
                                ),
                        enabled = selectableMessageIndices.isNotEmpty(),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                ) { SelectAllLabel(allSelected) }
                // The share action receives the view model, context, every color and the chat
                // style, along with the selection, image-generation and multi-select state
                // holders.
                FilledIconButton(
                        onClick =
                                ShareMessagesAsImageAction(
                                        actualViewModel,
                                        context,
                                        userMessageColor,
                                        aiMessageColor,
                                        userTextColor,
                                        aiTextColor,
                                        systemMessageColor,
                                        systemTextColor,
                                        thinkingBackgroundColor,
                                        thinkingTextColor,
                                        chatStyle,
                                        selectedMessageIndices,
                                        isGeneratingImage,
                                        isMultiSelectMode
                                ),
                        modifier = Modifier.size(32.dp),
                        enabled = canSendAll,
                        colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer,
                                contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                                disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
                        )
                ) { ShareIcon() }
                // The enabled flag mirrors the action's own empty check, so an empty selection can
                // neither be tapped nor deleted. The delete runs once the user confirms it.
                val showDeleteConfirm = remember { mutableStateOf(false) }
                // The dialog is composed only while showDeleteConfirm is true; dismissing it
                // through the cancel button or onDismissRequest just resets the flag and leaves
                // the selection untouched.
                if (showDeleteConfirm.value) {
                    // The dialog's title and button contents come as ready-made composable lambdas
                    // from ComposableSingletons.ChatScreenContentKt rather than being built here
                    // with stringResource.
                    val texts = ComposableSingletons.ChatScreenContentKt
                    // Confirming hides the dialog first, then runs the delete action, which
                    // removes the selected messages, empties the selection and leaves multi-select
                    // mode.
                    AlertDialog(
                            onDismissRequest = { showDeleteConfirm.value = false },
                            title = texts.confirmDeleteText,
                            confirmButton = {
                                TextButton(
                                        onClick = {
                                            showDeleteConfirm.value = false
                                            DeleteSelectedMessagesAction(actualViewModel, selectedMessageIndices, isMultiSelectMode)()
                                        },
                                        content = texts.confirmDeleteButtonText
                                )
                            },
                            dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }, content = texts.cancelButtonText) }
                    )
                }
                // Tapping delete only raises the confirmation flag; the deletion itself waits for
                // the dialog's confirm button.
                FilledIconButton(
                        onClick = { showDeleteConfirm.value = true },
                        modifier = Modifier.size(32.dp),
                        enabled = selectedMessageIndices.value.isNotEmpty(),
                        colors = IconButtonDefaults.filledIconButtonColors(
                                containerColor = MaterialTheme.colorScheme.errorContainer,
                                contentColor = MaterialTheme.colorScheme.onErrorContainer,
                                disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                                disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.38f)
                        )
                ) { DeleteIcon() }
            }
        }
    }
}
