/*
 * Provides a single shared (Boolean) -> Unit callback that ignores every value passed in.
 */
package com.ai.assistance.operit.ui.features.chat.screens

internal object AIChatScreenBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {}
}
