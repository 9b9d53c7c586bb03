/*
 * Holds fixed Compose slot lambdas for the file manager's rename, compress, delete, new folder,
 * extract and error dialogs, each drawing one Text from a string resource. Those typed RowScope.()
 * -> Unit match row-based slots such as Material3 button content, while those typed () -> Unit
 * match title and label slots. Because each is a top-level val, its lambda is built once when the
 * file is initialized and the same instance is passed on every recomposition, so callers need not
 * remember it. The text itself is resolved through stringResource at composition time, so it
 * follows the current locale and configuration.
 */
package com.ai.assistance.operit.ui.features.toolbox.screens.filemanager.components;

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

/**
 * cancelButtonContent and the numbered cancelTextButtonContent vals all render the same cancel
 * string but are distinct instances, so changing the wording in one dialog means editing only that
 * dialog's own val.
 */
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val renameButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.rename))
}

internal val cancelTextButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val renameDialogTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.rename))
}

internal val newNameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.file_dialog_new_name))
}

internal val renameConfirmButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.rename))
}

internal val cancelTextButtonContent2: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val renameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.rename))
}

internal val renamePrefixLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.file_dialog_rename_prefix))
}

internal val renameStartNumberLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.file_dialog_rename_start_number))
}

internal val renameSuffixLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.file_dialog_rename_suffix))
}

internal val compressButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.file_dialog_compress_button))
}

internal val cancelTextButtonContent3: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val compressTitleText: @Composable () -> Unit = {
    Text(stringResource(R.string.file_dialog_compress_title))
}

internal val compressFilenameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.file_dialog_compress_filename))
}

internal val deleteButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.delete))
}

internal val cancelTextButtonContent4: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val deleteLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.delete))
}

internal val createFolderTextButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.create_folder))
}

internal val cancelTextButtonContent5: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val newFolderLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.new_folder))
}

internal val folderNameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.folder_name))
}

internal val extractTextButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.file_dialog_extract_button))
}

internal val cancelTextButtonContent6: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
}

internal val extractTitleText: @Composable () -> Unit = {
    Text(stringResource(R.string.file_dialog_extract_title))
}

/**
 * Button slot for the confirm-delete string, kept apart from deleteButtonContent, which shows the
 * plain delete string.
 */
internal val confirmDeleteTextButtonContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm_delete))
}

/**
 * Error dialog title with no RowScope receiver, so the type system keeps it from being passed
 * where button content is expected.
 */
internal val errorTitleText: @Composable () -> Unit = {
    Text(stringResource(R.string.error_title))
}
