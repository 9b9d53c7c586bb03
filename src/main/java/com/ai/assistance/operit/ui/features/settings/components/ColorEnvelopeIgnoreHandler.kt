/*
 * A singleton callback that takes a ColorEnvelope and discards it, for listener slots that need no
 * reaction.
 */
package com.ai.assistance.operit.ui.features.settings.components

import com.github.skydoves.colorpicker.compose.ColorEnvelope

internal object ColorEnvelopeIgnoreHandler : (ColorEnvelope) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") colorEnvelope: ColorEnvelope) = Unit
}
