/*
 * Binds one group card to a duplicate callback, so invoking it with no arguments passes that
 * group.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CharacterGroupCard

class DuplicateGroupAction(
        private val onDuplicateGroup: (CharacterGroupCard) -> Unit,
        private val group: CharacterGroupCard
) : Function0<Unit> {
    override fun invoke(): Unit = onDuplicateGroup.invoke(group)
}
