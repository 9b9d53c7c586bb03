/*
 * Holds ready-made composable lambdas that render localized labels and icons for the custom emoji
 * management settings screen. The lambdas with a RowScope receiver can be passed as the content of
 * Row-based buttons. The lambdas without a receiver fit plain composable slots such as titles,
 * dialog bodies and labels. Each lambda calls stringResource when it composes, so its text follows
 * the current locale and configuration.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

/**
 * Every val is set once when the object initializes, so each access returns the same lambda
 * instance. Being internal, they are visible only within this module.
 */
internal object CustomEmojiManagementScreenKt {

    /**
     * Shows only an icon, with no visible text. The add_emoji string serves as its content
     * description for accessibility services.
     */
    internal val addEmojiIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            stringResource(R.string.add_emoji)
        )
    }

    /**
     * Draws a 16.dp icon, a 4.dp gap and a 12.sp label in a row. The content description repeats
     * the label text.
     */
    internal val createGroupButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = stringResource(R.string.create_group),
            modifier = Modifier.size(16.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.create_group), fontSize = 12.sp)
    }

    /**
     * Uses the same 16.dp, 4.dp and 12.sp layout as the create-group content, but with the Delete
     * icon.
     */
    internal val deleteGroupButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.delete_group),
            modifier = Modifier.size(16.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.delete_group), fontSize = 12.sp)
    }

    /**
     * Uses the same compact layout with the Restore icon and the reset_to_default string.
     */
    internal val resetToDefaultButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = stringResource(R.string.reset_to_default),
            modifier = Modifier.size(16.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(stringResource(R.string.reset_to_default), fontSize = 12.sp)
    }

    /**
     * Shows a text-only label for a button's content slot, with no icon.
     */
    internal val deleteTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete))
    }

    internal val cancelTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Takes no receiver, so it fits a title slot rather than a button.
     */
    internal val deleteCategoryText: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_category))
    }

    internal val deleteConfirmTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete))
    }

    internal val cancelConfirmTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val deleteEmojiText: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_emoji))
    }

    internal val confirmDeleteEmojiText: @Composable () -> Unit = {
        Text(stringResource(R.string.confirm_delete_emoji))
    }

    /**
     * Labels the button that confirms resetting emojis to their defaults.
     */
    internal val confirmResetEmojiTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm_reset_emoji))
    }

    internal val cancelResetTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val resetToDefaultEmojiText: @Composable () -> Unit = {
        Text(stringResource(R.string.reset_to_default_emoji))
    }

    /**
     * Renders the reset_emoji_warning string as the body text of the reset prompt.
     */
    internal val resetEmojiWarningText: @Composable () -> Unit = {
        Text(stringResource(R.string.reset_emoji_warning))
    }

    internal val closeTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.close))
    }

    /**
     * Renders the same close string as closeTextButton.
     */
    internal val closeTextButtonOther: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.close))
    }

    internal val selectCategoryText: @Composable () -> Unit = {
        Text(stringResource(R.string.select_category))
    }

    internal val createTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.create))
    }

    internal val cancelCreateTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val createCategoryText: @Composable () -> Unit = {
        Text(stringResource(R.string.create_category))
    }

    /**
     * Renders the category_name string as the name field's label.
     */
    internal val categoryNameText: @Composable () -> Unit = {
        Text(stringResource(R.string.category_name))
    }
}
