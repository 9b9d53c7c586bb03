/*
 * Launches a coroutine on the given scope that makes the clicked card the active character card,
 * then bumps a shared counter so anything reading it recomposes.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.MutableState
import com.ai.assistance.operit.data.preferences.CharacterCardManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CharacterCardActivator(
    private val scope: CoroutineScope,
    private val characterCardManager: CharacterCardManager,
    private val refreshTrigger: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(cardId: String) {
        scope.launch {
            characterCardManager.setActiveCharacterCard(cardId)
            // Runs after the activation call in the same coroutine, so the count changes from 4 to
            // 5 only once activation has been requested.
            refreshTrigger.value += 1
        }
    }
}
