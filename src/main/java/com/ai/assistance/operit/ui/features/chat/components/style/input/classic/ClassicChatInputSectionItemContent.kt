/*
 * Draws one attachment chip for a row of a lazy list. It looks up the attachment at the row index
 * and builds remove and insert callbacks bound to that attachment, then passes them to
 * AttachmentChip. The body runs or is skipped based on a dirty mask built from the changed flags.
 * Each callback is stored in the composer and rebuilt only when its handler or the attachment
 * changes, so the chip keeps the same lambda instance across recompositions.
 */
package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.ai.assistance.operit.data.model.AttachmentInfo
import com.ai.assistance.operit.ui.features.chat.components.AttachmentChip

@OptIn(androidx.compose.runtime.InternalComposeApi::class)
class ClassicChatInputSectionItemContent(
    private val items: List<AttachmentInfo>,
    private val onRemoveAttachment: (AttachmentInfo) -> Unit,
    private val onInsertAttachment: (AttachmentInfo) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        val localComposer: Composer = composer
        sourceInformation(localComposer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Dirty mask: which of the scope and index parameters changed since the last composition
        var dirty: Int
        // If bits 1–2 of changed are zero, the caller gave no verdict on the scope, so the
        // composer compares it itself. 0b0100 marks it different and 0b0010 marks it the same.
        if (changed and 0b0110 == 0) {
            dirty = (if (localComposer.changed(lazyItemScope)) 0b0100 else 0b0010) or changed
        } else {
            dirty = changed
        }
        // The index uses bits 4–5 in the same way. For example, changed = 0 with an unchanged
        // scope and a new index gives dirty = 0b0010 or 0b00100000 = 0b00100010.
        if (changed and 0b00110000 == 0) {
            dirty = dirty or (if (localComposer.changed(index)) 0b00100000 else 0b00010000)
        }
        // When shouldExecute returns false, skipToGroupEnd below keeps the output from the
        // previous composition.
        if (localComposer.shouldExecute(
                dirty and 0b10010011 != 0b10010010,
                dirty and 0b0001
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // List.get throws IndexOutOfBoundsException for an index outside items.
            val attachment = items.get(index)
            // This group must be closed by endReplaceGroup before the trace ends.
            localComposer.startReplaceGroup(-1630236635)
            sourceInformation(
                localComposer,
                "CN(attachment)*464@21087L173,469@21301L94,462@20975L446:ClassicChatInputSection.kt#c07y8w"
            )
            sourceInformationMarkerStart(localComposer, 640151693, "CC(remember):ClassicChatInputSection.kt#9igjgp")
            val removeInvalid = localComposer.changed(onRemoveAttachment) or localComposer.changed(attachment)
            var removeCallback: Any? = localComposer.rememberedValue()
            // Composer.Empty means nothing was stored yet, as on the first composition.
            if (removeInvalid || removeCallback === Composer.Empty) {
                removeCallback = { onRemoveAttachment(attachment) }
                localComposer.updateRememberedValue(removeCallback)
            }
            val onRemove = removeCallback as Function0<Unit>
            sourceInformationMarkerEnd(localComposer)
            sourceInformationMarkerStart(localComposer, 640158462, "CC(remember):ClassicChatInputSection.kt#9igjgp")
            val insertInvalid = localComposer.changed(onInsertAttachment) or localComposer.changed(attachment)
            var insertCallback: Any? = localComposer.rememberedValue()
            if (insertInvalid || insertCallback === Composer.Empty) {
                insertCallback = { onInsertAttachment(attachment) }
                localComposer.updateRememberedValue(insertCallback)
            }
            val onInsert = insertCallback as Function0<Unit>
            sourceInformationMarkerEnd(localComposer)
            // Passing 0 as the changed mask makes AttachmentChip compare its own parameters.
            AttachmentChip(attachment, onRemove, onInsert, localComposer, 0)
            localComposer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            localComposer.skipToGroupEnd()
        }
    }
}
