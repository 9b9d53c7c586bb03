/*
 * Holds prebuilt composable lambdas for the avatar configuration UI: button labels, dialog titles
 * and messages, field labels and action icons, each showing a localized string resource. No value
 * keeps state or computes anything. Each value is a fixed lambda that a caller passes into a
 * Material3 slot, and stringResource resolves the text at composition, so it follows the current
 * locale and configuration. Values with a RowScope receiver match row-scoped slots such as button
 * content, while the plain () -> Unit ones match slots like a dialog title, dialog text or
 * text-field label. Each value is a single instance held by the object, so every recomposition
 * hands a slot the same lambda reference.
 */
package com.ai.assistance.operit.ui.features.assistant.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared, state-free composable content used by the avatar config section.
object `ComposableSingletons$AvatarConfigSectionKt` {
    /**
     * This renders the same cancel string as deleteModelCancelText and renameModelCancelText, but
     * each is a separate value, so changing one leaves the others as they are.
     */
    internal val customTypeCancelText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.cancel),
      )
    }

    internal val clearText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.clear),
      )
    }

    /**
     * It has no receiver, so it fits a plain content slot such as a dialog's text, not a button's
     * row content.
     */
    internal val confirmDeleteModelMessage: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.confirm_delete_model_message),
      )
    }

    internal val confirmDeleteModelTitle: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.confirm_delete_model_title),
      )
    }

    /**
     * This is a label with no receiver that only shows the current_model string; the model name
     * itself is not part of it.
     */
    internal val currentModelLabel: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.current_model),
      )
    }

    internal val customTypeAddText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.avatar_custom_type_add),
      )
    }

    internal val customTypeKeyLabel: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.avatar_custom_type_key),
      )
    }

    internal val customTypePromptHintLabel: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.avatar_custom_type_prompt_hint_label),
      )
    }

    /**
     * It uses the same Delete glyph as deleteIcon but has its own content description, so screen
     * readers can tell deleting a custom mood type from the generic delete action.
     */
    internal val deleteCustomMoodIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Delete,
          contentDescription = androidx.compose.ui.res.stringResource(R.string.avatar_delete_custom_mood_type),
      )
    }

    internal val deleteIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Delete,
          contentDescription = androidx.compose.ui.res.stringResource(R.string.delete),
      )
    }

    internal val deleteText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.delete),
      )
    }

    /**
     * It uses the same Edit glyph as renameIcon with a separate description, so accessibility
     * services announce the custom mood type edit and not a rename.
     */
    internal val editCustomMoodIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Edit,
          contentDescription = androidx.compose.ui.res.stringResource(R.string.avatar_edit_custom_mood_type),
      )
    }

    internal val avatarModelNameLabel: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.avatar_model_name_label),
      )
    }

    internal val deleteModelCancelText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.cancel),
      )
    }

    internal val renameModelCancelText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.cancel),
      )
    }

    /**
     * Icon and label sit side by side in the RowScope, and the 4.dp end padding on the icon is the
     * only space between them, since no Spacer is added.
     */
    internal val previewActionContent: @Composable RowScope.() -> Unit = {
      Icon(

                                                                            imageVector = Icons.Default.PlayArrow,

                                                                            contentDescription = androidx.compose.ui.res.stringResource(R.string.avatar_preview_action),

                                                                            modifier = Modifier.padding(end = 4.dp)

                                                                    )

      Text(text = androidx.compose.ui.res.stringResource(R.string.avatar_preview_action))
    }

    /**
     * The tint reads MaterialTheme.colorScheme.primary at composition, so the icon follows the
     * active theme's primary colour instead of the surrounding content colour.
     */
    internal val importModelIcon: @Composable () -> Unit = {
      androidx.compose.material3.Icon(

                                        imageVector = androidx.compose.material.icons.Icons.Default.AddPhotoAlternate,

                                        contentDescription = androidx.compose.ui.res.stringResource(R.string.import_model),

                                        tint = MaterialTheme.colorScheme.primary)
    }

    internal val renameAvatarModelTitle: @Composable () -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.rename_avatar_model_title),
      )
    }

    internal val renameIcon: @Composable () -> Unit = {
      Icon(
          imageVector = Icons.Default.Edit,
          contentDescription = androidx.compose.ui.res.stringResource(R.string.rename),
      )
    }

    /**
     * It uses the same string as renameIcon's content description, so the visible label and the
     * spoken description stay in step.
     */
    internal val renameText: @Composable RowScope.() -> Unit = {
      Text(
          text = androidx.compose.ui.res.stringResource(R.string.rename),
      )
    }
}
