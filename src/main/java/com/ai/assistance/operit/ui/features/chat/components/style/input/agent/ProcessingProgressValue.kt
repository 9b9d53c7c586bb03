/*
 * Returns its Float argument unchanged and, being private, is usable only here.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

                        private fun ProcessingProgressValue(processingProgressValue: Float): Float =
                                processingProgressValue
