/*
 * Holds ready-made composable lambdas that show localized text in the buttons, titles and field
 * labels of the memory and link dialogs. The lambdas typed with a RowScope receiver fit a button's
 * content slot. The plain ones fit slots such as a title or text field label, which take a
 * composable with no receiver. Each is a top-level val, so callers pass the same instance on every
 * recomposition instead of allocating a new lambda. The text is looked up through stringResource
 * during composition, so it follows the current locale.
 */
package com.ai.assistance.operit.ui.features.memory.screens.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

/**
 * The RowScope receiver matches the content parameter type of Material 3 buttons, so this can be
 * passed straight in.
 */
internal val memoryDetailsEditButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_edit)) }

internal val memoryDetailsDeleteButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_delete)) }

internal val memoryDetailsCloseButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_close)) }

/**
 * Has no declared type, so Kotlin infers a composable with no receiver, which fits a dialog's
 * title slot.
 */
internal val memoryDetailsTitle =
        @Composable { Text(stringResource(R.string.memory_details_title)) }

internal val linkDetailsEditButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_edit)) }

internal val linkDetailsDeleteButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_delete)) }

internal val linkDetailsCloseButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_close)) }

internal val linkDetailsTitle =
        @Composable { Text(stringResource(R.string.memory_link_details)) }

internal val editLinkSaveButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_save)) }

internal val editLinkCancelButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_cancel)) }

internal val editLinkTitle =
        @Composable { Text(stringResource(R.string.memory_edit_link)) }

/**
 * Uses the same strings as the create-link labels further down, but keeps its own val, so either
 * dialog's text can change alone.
 */
internal val editLinkTypeLabel = @Composable { Text(stringResource(R.string.memory_type)) }

internal val editLinkWeightLabel = @Composable { Text(stringResource(R.string.memory_weight)) }

internal val editLinkDescriptionLabel =
        @Composable { Text(stringResource(R.string.memory_description)) }

internal val createLinkConfirmButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_create_link)) }

internal val createLinkCancelButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.memory_cancel)) }

internal val createLinkTypeLabel = @Composable { Text(stringResource(R.string.memory_type)) }

internal val createLinkWeightLabel = @Composable { Text(stringResource(R.string.memory_weight)) }

internal val createLinkDescriptionLabel =
        @Composable { Text(stringResource(R.string.memory_description)) }

/**
 * This shares confirm_delete with the title below, while the cancel button uses the generic cancel
 * string rather than memory_cancel.
 */
internal val deleteConfirmButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.confirm_delete)) }

internal val deleteCancelButtonContent: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.cancel)) }

internal val deleteDialogTitle =
        @Composable { Text(stringResource(R.string.confirm_delete)) }
