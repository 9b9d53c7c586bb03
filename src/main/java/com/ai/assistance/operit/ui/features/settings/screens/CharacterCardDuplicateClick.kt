/*
 * Adapts a card click into a duplicate request. Each dependency is held as a field and forwarded
 * unchanged to duplicateCharacterCard along with the clicked card: the scope, context, both
 * managers, the success flag and the refresh counter. Because the fields are fixed at
 * construction, one instance can serve as the click callback for every card.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.model.CharacterCard
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import com.ai.assistance.operit.data.preferences.UserPreferencesManager
import kotlinx.coroutines.CoroutineScope

class CharacterCardDuplicateClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val characterCardManager: CharacterCardManager,
    private val userPreferencesManager: UserPreferencesManager,
    private val showDuplicateSuccessMessage: MutableState<Boolean>,
    private val refreshTrigger: MutableState<Int>
) : (CharacterCard) -> Unit {
    override fun invoke(card: CharacterCard) {
        // Nothing is launched or awaited here; the scope is only passed along, so all the timing
        // is decided inside the helper.
        duplicateCharacterCard(
            scope = scope,
            context = context,
            characterCardManager = characterCardManager,
            userPreferencesManager = userPreferencesManager,
            showDuplicateSuccessMessage = showDuplicateSuccessMessage,
            refreshTrigger = refreshTrigger,
            card = card
        )
    }
}
