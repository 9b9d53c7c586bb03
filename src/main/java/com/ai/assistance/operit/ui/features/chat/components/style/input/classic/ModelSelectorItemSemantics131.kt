/*
 * Semantics block that sets no properties, so invoking it on a SemanticsPropertyReceiver leaves
 * the receiver unchanged.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object ModelSelectorItemSemantics131 : Function1<SemanticsPropertyReceiver, Unit> {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
    }
}
