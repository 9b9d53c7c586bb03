package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.AttachmentInfo

/**
 * The attachment the input shows in its viewer; held by the input section, because the chips'
 * lazy row items do not keep state of their own across recompositions.
 */
val LocalAttachmentViewer = compositionLocalOf<MutableState<AttachmentInfo?>?> { null }

/**
 * One attachment of the message being written: tap inserts a reference, long press opens the
 * attachment viewer, the cross removes it.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AttachmentChip(attachment: AttachmentInfo, onRemove: () -> Unit, onInsert: () -> Unit) {
    val viewer = LocalAttachmentViewer.current
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
        Row(
            modifier = Modifier.combinedClickable(onLongClick = { viewer?.value = attachment }, onClick = onInsert).padding(start = 8.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.AttachFile, contentDescription = null, modifier = Modifier.size(14.dp))
            Text(
                text = attachment.fileName,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                // Clickable itself, so the close icon's widened touch area does not take taps on the label.
                modifier = Modifier.widthIn(max = 140.dp).combinedClickable(onLongClick = { viewer?.value = attachment }, onClick = onInsert).padding(horizontal = 4.dp)
            )
            Icon(
                Icons.Default.Close,
                contentDescription = stringResource(R.string.remove_attachment),
                modifier = Modifier.size(16.dp).clickable(onClick = onRemove)
            )
        }
    }
}

/** The call form the hand-written lazy item content uses (explicit composer). */
@JvmName("AttachmentChipWithComposer")
@Suppress("UNCHECKED_CAST")
fun AttachmentChip(attachment: AttachmentInfo, onRemove: () -> Unit, onInsert: () -> Unit, composer: Composer, changed: Int) {
    (composableLambdaInstance(-1630236635, true, @Composable fun() { AttachmentChip(attachment, onRemove, onInsert) })
        as (Composer, Int) -> Unit).invoke(composer, changed)
}
