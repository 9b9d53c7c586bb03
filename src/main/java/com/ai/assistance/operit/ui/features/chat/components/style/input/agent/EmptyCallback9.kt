/*
 * Defines a private no-op lambda, usable only inside this file.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.agent

private val EmptyCallback9: () -> Unit = {}
