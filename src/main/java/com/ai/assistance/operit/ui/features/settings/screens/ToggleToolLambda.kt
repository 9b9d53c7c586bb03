/*
 * Binds one toolName to onToolToggled so a no-argument click can report which tool it belongs to.
 */
package com.ai.assistance.operit.ui.features.settings.screens

/**
 * 切换工具的回调
 */
internal class ToggleToolLambda(
    private val onToolToggled: Function1<String, Unit>,
    private val toolName: String
) : Function0<Unit> {
    override fun invoke() {
        onToolToggled.invoke(toolName)
    }
}
