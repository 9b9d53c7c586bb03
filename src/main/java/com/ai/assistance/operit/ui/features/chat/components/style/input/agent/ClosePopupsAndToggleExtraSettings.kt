/*
 * Toggles the extra-settings popup and always closes the model selector, so afterward at most one
 * is open; if extra settings was already open, both end up closed.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

import androidx.compose.runtime.MutableState

                        fun ClosePopupsAndToggleExtraSettings(
                                showModelSelectorPopup: MutableState<Boolean>,
                                showExtraSettingsPopup: MutableState<Boolean>
                        ) {
                            showModelSelectorPopup.value = false
                            showExtraSettingsPopup.value = !showExtraSettingsPopup.value
                        }
