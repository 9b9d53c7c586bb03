/*
 * Returns a remembered callback that stores any save function it receives into saveApiSettings,
 * replacing the previous one.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun rememberSaveApiSettingsHandler(
    saveApiSettings: MutableState<() -> Unit>
): (() -> Unit) -> Unit {
    // remember has no keys, so this lambda is built only once. It keeps the saveApiSettings holder
    // it first captured.
    return remember {
        { saveFunction: () -> Unit ->
            saveApiSettings.value = saveFunction
        }
    }
}
