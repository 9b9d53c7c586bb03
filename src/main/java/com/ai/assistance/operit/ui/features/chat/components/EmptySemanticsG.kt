package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

    /**
     * This is a single shared instance, so each use passes the same lambda object.
     */
    object EmptySemanticsG : (SemanticsPropertyReceiver) -> Unit {
        override fun invoke(clearAndSetSemantics: SemanticsPropertyReceiver) {
            // Empty block for clearAndSetSemantics: drops all child semantics
        }
    }
