/*
 * Enumerates two entry modes: STANDARD and CHAT_ONBOARDING.
 */
package com.ai.assistance.operit.ui.features.settings.screens

enum class ModelConfigEntryMode {
    STANDARD,
    CHAT_ONBOARDING
}
