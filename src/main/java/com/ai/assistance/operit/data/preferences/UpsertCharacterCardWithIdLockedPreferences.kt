/*
 * Writes one character card into a mutable preferences snapshot, storing each field under a key
 * built from the card id, keeping the card-id set up to date and making sure an active card id
 * exists. Tool access settings are written through CharacterCardManager.writeToolAccessConfig.
 * When this write has to choose the active card, the chosen id is reported back through the
 * activatedCardId reference, so the caller can act on it after the edit.
 */
package com.ai.assistance.operit.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.model.CharacterCardChatModelBindingMode
import com.ai.assistance.operit.data.model.CharacterCardMemoryProfileBindingMode

import kotlin.jvm.internal.Ref

internal fun upsertCharacterCardWithIdLockedPreferences(
    preferences: MutablePreferences,
    card: CharacterCard,
    manager: CharacterCardManager,
    activatedCardId: Ref.ObjectRef<String?>
) {
    val cardId = card.id
    // With no stored list the set starts as {"default_character"}; a new card "abc" then yields
    // {"default_character", "abc"}.
    val characterCardList = preferences[CharacterCardManager.CHARACTER_CARD_LIST]?.toMutableSet()
        ?: mutableSetOf("default_character")
    // The list is written back only when the id is new, so re-saving an existing card leaves it as
    // is; if the list was absent and the id is "default_character", nothing is written.
    if (!characterCardList.contains(cardId)) {
        characterCardList.add(cardId)
        preferences[CharacterCardManager.CHARACTER_CARD_LIST] = characterCardList
    }

    preferences[stringPreferencesKey("character_card_${cardId}_name")] = card.name
    preferences[stringPreferencesKey("character_card_${cardId}_description")] = card.description
    preferences[stringPreferencesKey("character_card_${cardId}_character_setting")] = card.characterSetting
    preferences[stringPreferencesKey("character_card_${cardId}_opening_statement")] = card.openingStatement
    preferences[stringPreferencesKey("character_card_${cardId}_other_content_chat")] = card.otherContentChat
    preferences[stringPreferencesKey("character_card_${cardId}_other_content_voice")] = card.otherContentVoice
    preferences[stringSetPreferencesKey("character_card_${cardId}_attached_tag_ids")] =
        card.attachedTagIds.toSet()
    preferences[stringPreferencesKey("character_card_${cardId}_advanced_custom_prompt")] =
        card.advancedCustomPrompt
    preferences[stringPreferencesKey("character_card_${cardId}_marks")] = card.marks
    preferences[stringPreferencesKey("character_card_${cardId}_chat_model_binding_mode")] =
        CharacterCardChatModelBindingMode.normalize(card.chatModelBindingMode)
    val chatModelConfigIdKey = stringPreferencesKey("character_card_${cardId}_chat_model_config_id")
    // A null or blank id, such as "" or "  ", removes the key rather than storing an empty string;
    // the memory profile id below follows the same rule.
    card.chatModelConfigId?.takeIf { it.isNotBlank() }?.let { preferences[chatModelConfigIdKey] = it }
        ?: run { preferences.remove(chatModelConfigIdKey) }
    // Negative indexes are stored as 0, so -1 becomes 0.
    preferences[intPreferencesKey("character_card_${cardId}_chat_model_index")] = card.chatModelIndex.coerceAtLeast(0)
    preferences[
        stringPreferencesKey(
            "character_card_${cardId}_memory_profile_binding_mode"
        )
    ] = CharacterCardMemoryProfileBindingMode.normalize(card.memoryProfileBindingMode)
    val memoryProfileIdKey = stringPreferencesKey(
        "character_card_${cardId}_memory_profile_id"
    )
    card.memoryProfileId?.takeIf { it.isNotBlank() }?.let { preferences[memoryProfileIdKey] = it }
        ?: run { preferences.remove(memoryProfileIdKey) }
    manager.writeToolAccessConfig(preferences, cardId, card.toolAccessConfig)
    preferences[booleanPreferencesKey("character_card_${cardId}_is_default")] = card.isDefault
    preferences[longPreferencesKey("character_card_${cardId}_created_at")] = card.createdAt
    preferences[longPreferencesKey("character_card_${cardId}_updated_at")] = card.updatedAt

    // Only when no active id is stored is "default_character" made active, whatever the saved
    // card's id; activatedCardId is set only in that case and otherwise keeps its incoming value.
    if (preferences[CharacterCardManager.ACTIVE_CHARACTER_CARD_ID] == null) {
        preferences[CharacterCardManager.ACTIVE_CHARACTER_CARD_ID] = "default_character"
        activatedCardId.element = "default_character"
    }
}
