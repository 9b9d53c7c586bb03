/*
 * Wraps the disable-settings dropdown flag as a (Boolean) -> Unit setter that stores whichever
 * visibility the caller passes, true or false.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState

internal class AgentExtraSettingsDisableDropdownToggle(
    private val showDisableSettingsDropdown: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        showDisableSettingsDropdown.value = visible
    }

}
