/*
 * Renders the group card at a given index of a lazy list and derives the display data that
 * GroupCardItem needs. Member names are looked up from the character cards. The active flag comes
 * from comparing the active prompt with the group's id. Each callback is wrapped in an action
 * object bound to this group. The wrapped actions are remembered by callback and group, so
 * recompositions with unchanged inputs reuse the same instances.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ai.assistance.operit.data.model.ActivePrompt
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterGroupCard

@Composable
public fun LazyItemScope.GroupCardItemContent(
        index: Int,
        items: List<CharacterGroupCard>,
        activePrompt: ActivePrompt,
        onEditGroup: (CharacterGroupCard) -> Unit,
        onDeleteGroup: (CharacterGroupCard) -> Unit,
        onDuplicateGroup: (CharacterGroupCard) -> Unit,
        onSetActiveGroup: (String) -> Unit,
        characterCards: List<CharacterCard>
) {
    // Throws if index falls outside items.
    val groupCard = items[index]
    val members = groupCard.members
    // Names of the first character card matching each member; members without a card are skipped.
    val memberNames = members
            .mapNotNull { member ->
                val cardId = member.characterCardId
                characterCards.firstOrNull { it.id == cardId }?.name
            }
    // Any other kind of active prompt gives null here, so isActive is false.
    val selectedGroupPrompt = activePrompt as? ActivePrompt.CharacterGroup
    val isActive = selectedGroupPrompt?.id == groupCard.id
    GroupCardItem(
            groupCard =
                    groupCard,
            isActive =
                    isActive,
            memberNames =
                    memberNames,
            onEditGroup =
                    remember(onEditGroup, groupCard) { EditGroupAction(onEditGroup, groupCard) },
            onDeleteGroup =
                    remember(onDeleteGroup, groupCard) { DeleteGroupAction(onDeleteGroup, groupCard) },
            onDuplicateGroup =
                    remember(onDuplicateGroup, groupCard) {
                        DuplicateGroupAction(onDuplicateGroup, groupCard)
                    },
            onSetActiveGroup =
                    remember(onSetActiveGroup, groupCard) {
                        SetActiveGroupAction(onSetActiveGroup, groupCard)
                    }
    )
}
