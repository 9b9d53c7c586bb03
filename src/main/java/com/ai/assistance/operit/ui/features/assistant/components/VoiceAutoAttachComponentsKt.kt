/*
 * Keeps prebuilt composable lambdas for the voice keyword attachment UI: confirm, cancel, save and
 * delete button labels, dialog and field labels, and the content of an add-attachments card. Each
 * value is a fixed lambda held by the object, which a caller passes into a Material3 slot, and
 * stringResource reads the localized text at composition. RowScope-receiver values fit
 * button-style content slots, the ColumnScope value fits a column-scoped container, and the plain
 * values fit title or label slots.
 */
package com.ai.assistance.operit.ui.features.assistant.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared, state-free composable content used by the voice keyword attachment components.
object `ComposableSingletons$VoiceAutoAttachComponentsKt` {
    internal val confirmText: @Composable RowScope.() -> Unit = {
      Text(text = androidx.compose.ui.res.stringResource(R.string.confirm))
    }

    /**
     * It has a ColumnScope receiver but wraps its own Column, so the icon and title stay centred
     * with 4.dp between them however the outer container arranges its children, and fillMaxWidth
     * makes it span the outer width.
     */
    internal val addAttachmentsCardContent: @Composable ColumnScope.() -> Unit = {
      Column(

                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(horizontal = 8.dp, vertical = 10.dp),

                                            verticalArrangement = Arrangement.spacedBy(4.dp),

                                            horizontalAlignment = Alignment.CenterHorizontally) {
                // The content description is null because the title text below already names the
                // action for accessibility services.
                androidx.compose.material3.Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.primary)
                // maxLines = 1 with Ellipsis keeps a long translated title from wrapping and
                // making the card taller.
                androidx.compose.material3.Text(
                    text =
                        androidx.compose.ui.res.stringResource(
                            R.string.voice_keyword_attachments_add_title),
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1)
              }
    }

    internal val addItemTitle: @Composable () -> Unit = {
      Text(
          text =
              androidx.compose.ui.res.stringResource(R.string.voice_keyword_attachments_add_item_title))
    }

    internal val cancelText: @Composable RowScope.() -> Unit = {
      Text(text = androidx.compose.ui.res.stringResource(R.string.cancel))
    }

    /**
     * It is identical to cancelText but kept as a separate value, so either call site can change
     * its label without affecting the other.
     */
    internal val cancelText2: @Composable RowScope.() -> Unit = {
      Text(text = androidx.compose.ui.res.stringResource(R.string.cancel))
    }

    internal val deleteText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.delete),
      )
    }

    /**
     * It has no receiver, which matches the shape of a text field's supportingText slot.
     */
    internal val keywordSupportingLabel: @Composable () -> Unit = {
      Text(
          text =
              androidx.compose.ui.res.stringResource(
                  R.string.voice_keyword_attachments_keyword_supporting))
    }

    internal val saveText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.save),
      )
    }

    internal val typeLabel: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.voice_keyword_attachments_type_label),
      )
    }
}
