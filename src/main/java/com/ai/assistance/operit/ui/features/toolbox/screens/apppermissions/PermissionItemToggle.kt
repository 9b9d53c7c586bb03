/*
 * Switch callback that ignores the checked value and always runs onToggle, so the caller must work
 * out the new state itself.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.apppermissions

internal class PermissionItemToggle(
    private val onToggle: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") isChecked: Boolean) {
        onToggle()
    }
}
