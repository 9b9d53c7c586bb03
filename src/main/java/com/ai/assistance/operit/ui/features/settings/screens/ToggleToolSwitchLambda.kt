/*
 * Ignores the new checked value: true and false both just report toolName to onToolToggled, so the
 * switch state itself is not passed on.
 */
package com.ai.assistance.operit.ui.features.settings.screens

/**
 * 选中状态变化时切换工具的回调
 */
internal class ToggleToolSwitchLambda(
    private val onToolToggled: Function1<String, Unit>,
    private val toolName: String
) : Function1<Boolean, Unit> {
    override fun invoke(check: Boolean) {
        onToolToggled.invoke(toolName)
    }
}
