/*
 * Shows an edit dialog for one character card. Each editable text and the list of attached tag ids
 * are held as local state seeded from the card, and nothing reaches the caller until Save builds a
 * copy of the card from that state, while dismissing drops the edits. Chips are drawn only for
 * allTags, so a tag id already attached to the card but absent from that list stays attached
 * without a chip.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.PromptTag

/** Edits one character card's texts and attached tags; [onSave] gets the edited copy, [onChangeAvatar] picks a new avatar. */
@Composable
fun CharacterCardDialog(
    characterCard: CharacterCard,
    allTags: List<PromptTag>,
    onDismiss: () -> Unit,
    onSave: (CharacterCard) -> Unit,
    onChangeAvatar: (() -> Unit)? = null
) {
    // Every field is keyed on the card id: passing a different card resets all edits to that
    // card's values, while recomposing with the same id keeps what the user typed, even if the
    // caller's card object has changed.
    var name by remember(characterCard.id) { mutableStateOf(characterCard.name) }
    var description by remember(characterCard.id) { mutableStateOf(characterCard.description) }
    var characterSetting by remember(characterCard.id) { mutableStateOf(characterCard.characterSetting) }
    var openingStatement by remember(characterCard.id) { mutableStateOf(characterCard.openingStatement) }
    var otherContent by remember(characterCard.id) { mutableStateOf(characterCard.otherContentChat) }
    var advancedCustomPrompt by remember(characterCard.id) { mutableStateOf(characterCard.advancedCustomPrompt) }
    var marks by remember(characterCard.id) { mutableStateOf(characterCard.marks) }
    var tagIds by remember(characterCard.id) { mutableStateOf(characterCard.attachedTagIds) }

    // Save is enabled only when the name is not blank; it stores the name trimmed and the other
    // texts exactly as typed, and copy keeps every field this dialog does not edit, such as the
    // id.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.character_card_edit)) },
        text = {
            Column(
                Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The avatar button appears only when the caller supplies onChangeAvatar; the new
                // avatar is not part of this dialog's state.
                if (onChangeAvatar != null) TextButton(onClick = onChangeAvatar) { Text(stringResource(R.string.character_card_change_avatar)) }
                // Only the name is single-line; the other fields grow with their text inside the
                // scrolling column, which is capped at 480 dp.
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.character_card_name)) }, singleLine = true)
                OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.character_card_description)) })
                OutlinedTextField(characterSetting, { characterSetting = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.character_card_character_setting)) })
                OutlinedTextField(openingStatement, { openingStatement = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.character_card_opening_statement)) })
                OutlinedTextField(otherContent, { otherContent = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.character_card_other_content)) })
                OutlinedTextField(advancedCustomPrompt, { advancedCustomPrompt = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.character_card_advanced_custom_prompt)) })
                OutlinedTextField(marks, { marks = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.character_card_marks)) })
                // A tap toggles the chip's tag id: an id already present is removed, otherwise it
                // is added, so no id is added twice; ids [a] and a tap on b give [a, b], and a
                // second tap on b gives [a] again.
                allTags.forEach { tag ->
                    FilterChip(
                        selected = tag.id in tagIds,
                        onClick = { tagIds = if (tag.id in tagIds) tagIds - tag.id else tagIds + tag.id },
                        label = { Text(tag.name) }
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = name.isNotBlank(),
                onClick = {
                    onSave(
                        characterCard.copy(
                            name = name.trim(), description = description, characterSetting = characterSetting,
                            openingStatement = openingStatement, otherContentChat = otherContent,
                            advancedCustomPrompt = advancedCustomPrompt, marks = marks, attachedTagIds = tagIds
                        )
                    )
                },
                content = lambda_260540046
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = lambda_1574345488) }
    )
}
