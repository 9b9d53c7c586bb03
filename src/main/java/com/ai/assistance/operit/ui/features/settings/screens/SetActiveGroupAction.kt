/*
 * Binds one group card to a callback that takes only an id, and passes the group's id when
 * invoked.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CharacterGroupCard

class SetActiveGroupAction(
        private val onSetActiveGroup: (String) -> Unit,
        private val group: CharacterGroupCard
) : Function0<Unit> {
    override fun invoke(): Unit = onSetActiveGroup.invoke(group.id)
}
