/*
 * Picks a config-target source for the active prompt and forwards all of its values into the
 * caller's collector.
 */
package com.ai.assistance.operit.services.core

import com.ai.assistance.operit.data.model.ActivePrompt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

internal class ChatConfigTargetCollector(
    private val delegate: ApiConfigDelegate
) : suspend (FlowCollector<Any?>, ActivePrompt) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<Any?>,
        prompt: ActivePrompt
    ) {
        // Typed Any? because the branches differ: a card yields the combiner's output, while a
        // group yields the raw active config id values.
        val targetFlow: Flow<Any?> =
            when (prompt) {
                is ActivePrompt.CharacterCard -> {
                    // combine emits nothing until both sources have emitted once, then emits again
                    // whenever either one changes.
                    combine(
                        delegate.characterCardManager.getCharacterCardFlow(prompt.id),
                        delegate.activeConfigId,
                        EffectiveChatConfigTargetCombiner()
                    )
                }
                // Character groups pass the active config id through unchanged
                is ActivePrompt.CharacterGroup -> {
                    delegate.activeConfigId
                }
            }
        collector.emitAll(targetFlow)
    }
}
