/*
 * Applies the chosen chat bindings to every selected chat through ChatHistoryManager and reports
 * the outcome in a toast. It first decides which binding kinds apply, then runs the matching
 * manager calls in order: character card or character group, then the plain group. One success
 * message is collected per applied change. Returns true when all calls finish, and false when the
 * selection is empty or any call throws.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterGroupCard
import com.ai.assistance.operit.data.repository.ChatHistoryManager

/**
 * A null or blank boundCharacterCardId together with shouldUpdateCharacterCard removes the card
 * binding. shouldUpdateCharacterGroup means clear the group binding rather than assign one.
 */
internal suspend fun applyChatBindings(
        context: Context,
        manager: ChatHistoryManager,
        availableCharacterGroups: MutableState<List<CharacterGroupCard>>,
        selectedChatIds: List<String>,
        boundCharacterCardId: String?,
        boundCharacterGroupId: String?,
        boundGroupName: String?,
        shouldUpdateCharacterCard: Boolean,
        shouldUpdateCharacterGroup: Boolean
): Boolean {
    // With nothing selected, no manager call is made and the caller gets false.
    if (selectedChatIds.isEmpty()) {
        Toast.makeText(context, context.getString(R.string.please_select_chats_first), Toast.LENGTH_SHORT)
                .show()
        return false
    }

    return try {
        val successMessages = mutableListOf<String>()
        // The group path runs when either the flag is set or an id is given. For example, with
        // shouldUpdateCharacterGroup=false, boundCharacterGroupId="g1" and
        // boundCharacterCardId="c1", only the group is assigned and the card is skipped.
        val shouldBindCharacterGroup = shouldUpdateCharacterGroup || boundCharacterGroupId != null
        // A character group binding takes precedence over a character card binding
        val shouldBindCharacterCard =
                !shouldBindCharacterGroup && (shouldUpdateCharacterCard || boundCharacterCardId != null)

        if (shouldBindCharacterCard) {
            // The id is passed through even when null. The message branch below treats null or
            // blank as a removal.
            manager.assignCharacterCardToChats(selectedChatIds, boundCharacterCardId)
            successMessages +=
                    if (!boundCharacterCardId.isNullOrBlank()) {
                        context.getString(
                                R.string.assigned_chats_to_character_card,
                                selectedChatIds.size,
                                boundCharacterCardId
                        )
                    } else {
                        context.getString(
                                R.string.removed_character_card_binding,
                                selectedChatIds.size
                        )
                    }
        }

        if (shouldBindCharacterGroup) {
            // The clear flag wins over any supplied id. A blank id without the flag changes
            // nothing and adds no message.
            if (shouldUpdateCharacterGroup) {
                manager.clearCharacterGroupBindingForChats(selectedChatIds)
                successMessages +=
                        context.getString(
                                R.string.removed_character_group_binding,
                                selectedChatIds.size
                        )
            } else if (!boundCharacterGroupId.isNullOrBlank()) {
                manager.assignCharacterGroupToChats(selectedChatIds, boundCharacterGroupId)
                // The name is looked up only for the message. It falls back to the raw id when the
                // group is not in availableCharacterGroups.
                val groupName =
                        availableCharacterGroups.value
                                .find { it.id == boundCharacterGroupId }
                                ?.name
                successMessages +=
                        context.getString(
                                R.string.assigned_chats_to_character_group,
                                selectedChatIds.size,
                                groupName ?: boundCharacterGroupId
                        )
            }
        }

        // This is independent of the card and group choice, so it can run alongside either one.
        if (boundGroupName != null) {
            manager.assignGroupToChats(selectedChatIds, boundGroupName)
            successMessages +=
                    context.getString(
                            R.string.assigned_chats_to_group,
                            selectedChatIds.size,
                            boundGroupName
                    )
        }

        // Messages keep the order card or group first, then group name, and are joined with a
        // full-width semicolon.
        Toast.makeText(context, successMessages.joinToString("；"), Toast.LENGTH_SHORT).show()
        true
    } catch (e: Exception) {
        Toast.makeText(
                        context,
                        context.getString(
                                R.string.batch_update_failed,
                                e.localizedMessage ?: e.toString()
                        ),
                        Toast.LENGTH_LONG
                )
                .show()
        false
    }
}
