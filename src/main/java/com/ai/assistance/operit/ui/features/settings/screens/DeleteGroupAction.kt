/*
 * Binds one group card to a delete callback, so invoking it with no arguments passes that group.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import com.ai.assistance.operit.data.model.CharacterGroupCard

class DeleteGroupAction(
        private val onDeleteGroup: (CharacterGroupCard) -> Unit,
        private val group: CharacterGroupCard
) : Function0<Unit> {
    override fun invoke(): Unit = onDeleteGroup.invoke(group)
}
