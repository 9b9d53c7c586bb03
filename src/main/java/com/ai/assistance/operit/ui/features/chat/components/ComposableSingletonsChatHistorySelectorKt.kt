/*
 * Provides ready-made composable slot content for the chat history selector: button labels, dialog
 * titles, text-field labels, menu item rows and icons, each stored as a lambda in a val of one
 * object. An object's properties are created once, and none of these lambdas capture anything, so
 * every caller gets the same instance each time it reads a val. Each body resolves its text with
 * stringResource while composing, so the words shown follow the current resources and locale.
 * Lambdas with a RowScope receiver fit row-shaped slots such as Material3 button content. The
 * plain lambdas fit titles, labels, icons and menu item bodies. No state is shared, and the vals
 * can be read in any order.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.DriveFileRenameOutline
import androidx.compose.material.icons.outlined.Delete as OutlinedDelete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

// Shared composable content used by the chat history selector's dialogs, menus and buttons.
internal object `ComposableSingletons$ChatHistorySelectorKt` {

    /**
     * The RowScope receiver lets this label be passed straight into a button's content slot.
     */
    internal val `lambda$1189866616`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm_delete_action))
    }

    internal val `lambda$417332662`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * A plain lambda with no receiver, which suits a dialog title slot rather than button content.
     */
    internal val `lambda$2138213457`: @Composable () -> Unit = {
        Text(stringResource(R.string.confirm_delete_chat))
    }

    /**
     * Menu row for editing a title. The row is padded 16.dp on all sides and its children are
     * centred vertically.
     */
    internal val `lambda$-1057388690`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // clearAndSetSemantics with an empty block removes this icon's own accessibility
            // semantics, and its contentDescription is null, so it adds nothing for screen
            // readers.
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = null,
                modifier = Modifier.size(24.dp).clearAndSetSemantics { },
                tint = MaterialTheme.colorScheme.primary
            )
            // The 16.dp row padding, the 24.dp icon and this 16.dp gap add up to 56.dp, so the
            // text starts 56.dp from the row's start edge.
            Spacer(Modifier.width(16.dp))
            // This text also clears its semantics, so neither child of the row is exposed to
            // accessibility on its own.
            Text(
                text = stringResource(R.string.edit_title),
                modifier = Modifier.clearAndSetSemantics { },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Same layout and semantics clearing as the edit row, with an upward arrow and the move-up
     * text.
     */
    internal val `lambda$-1023375195`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowUp,
                contentDescription = null,
                modifier = Modifier.size(24.dp).clearAndSetSemantics { },
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = stringResource(R.string.move_up),
                modifier = Modifier.clearAndSetSemantics { },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Same layout as the move-up row, with a downward arrow and the move-down text.
     */
    internal val `lambda$-1272291290`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.size(24.dp).clearAndSetSemantics { },
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = stringResource(R.string.move_down),
                modifier = Modifier.clearAndSetSemantics { },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Delete row: the icon is tinted with the error colour and the text uses onErrorContainer,
     * where the other rows use primary and onSurfaceVariant.
     */
    internal val `lambda$-2019039575`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.OutlinedDelete,
                contentDescription = null,
                modifier = Modifier.size(24.dp).clearAndSetSemantics { },
                tint = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = stringResource(R.string.delete),
                modifier = Modifier.clearAndSetSemantics { },
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Cancel label with a RowScope receiver, for a button slot.
     */
    internal val `lambda$1220942480`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Group rename row, built with the same padding, spacing and cleared semantics as the chat
     * rows above.
     */
    internal val `lambda$524963375`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.DriveFileRenameOutline,
                contentDescription = null,
                modifier = Modifier.size(24.dp).clearAndSetSemantics { },
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = stringResource(R.string.rename_group),
                modifier = Modifier.clearAndSetSemantics { },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Group delete row, using the same error colouring as the chat delete row.
     */
    internal val `lambda$558976870`: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.OutlinedDelete,
                contentDescription = null,
                modifier = Modifier.size(24.dp).clearAndSetSemantics { },
                tint = MaterialTheme.colorScheme.error
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = stringResource(R.string.delete_group),
                modifier = Modifier.clearAndSetSemantics { },
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * Cancel and save labels below are separate vals, so each button slot receives its own lambda
     * instance.
     */
    internal val `lambda$-1491672751`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$-1981372578`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save))
    }

    internal val `lambda$1200349423`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Dialog title and field label for renaming a group, both plain lambdas.
     */
    internal val `lambda$1404384458`: @Composable () -> Unit = {
        Text(stringResource(R.string.rename_group))
    }

    internal val `lambda$880616655`: @Composable () -> Unit = {
        Text(stringResource(R.string.new_group_name))
    }

    /**
     * Option to delete a group together with its chats. This row has no padding and does not clear
     * semantics, so both lines of text stay readable by accessibility services.
     */
    internal val `lambda$1673031379`: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.OutlinedDelete,
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Spacer(Modifier.width(16.dp))
            Column {
                // Bold weight sets this line apart from the second, smaller line below it.
                Text(
                    text = stringResource(R.string.delete_group_and_chats),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // copy(alpha = 0.8f) returns a new colour at 80% opacity and leaves the theme's
                // error colour as it is.
                Text(
                    text = stringResource(R.string.delete_operation_irreversible),
                    color = MaterialTheme.colorScheme.error.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }

    /**
     * Option to delete only the group. Its first line is not bold, and its second line uses
     * onSurfaceVariant instead of an error colour.
     */
    internal val `lambda$-1528352886`: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Folder,
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Spacer(Modifier.width(16.dp))
            Column {
                Text(
                    text = stringResource(R.string.delete_group_only),
                    style = MaterialTheme.typography.bodyLarge
                )
                // The secondary line uses bodySmall, so it renders smaller than the bodyLarge
                // heading above it.
                Text(
                    text = stringResource(R.string.chats_move_to_ungrouped),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }

    internal val `lambda$-1777268981`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$1183331552`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save))
    }

    internal val `lambda$70086257`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Title and field label used when editing a chat's title.
     */
    internal val `lambda$274121292`: @Composable () -> Unit = {
        Text(stringResource(R.string.edit_title))
    }

    internal val `lambda$-2124695909`: @Composable () -> Unit = {
        Text(stringResource(R.string.new_title))
    }

    internal val `lambda$542768213`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Create label paired with the cancel label that follows, for a new-group dialog's buttons.
     */
    internal val `lambda$53068386`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.create))
    }

    internal val `lambda$-1060176909`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    /**
     * Title and field label for the new-group dialog.
     */
    internal val `lambda$-856141874`: @Composable () -> Unit = {
        Text(stringResource(R.string.new_group))
    }

    internal val `lambda$-1379909677`: @Composable () -> Unit = {
        Text(stringResource(R.string.group_name))
    }

    /**
     * The Tune icon is sized 20.dp and has a contentDescription, so unlike the menu rows it is
     * announced by screen readers.
     */
    internal val `lambda$-55989045`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Tune,
            contentDescription = stringResource(R.string.settings),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The AutoMirrored arrow flips direction in right-to-left layouts, so the back icon points the
     * right way in either direction.
     */
    internal val `lambda$552299247`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.back),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Button content: an icon, an 8.dp gap and a text, laid out side by side by the RowScope
     * receiver.
     */
    internal val `lambda$-408315380`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.new_chat))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.new_chat))
    }

    /**
     * 24.dp icon tinted primary, with the new-group text as its accessible description.
     */
    internal val `lambda$-1527452998`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.AddCircleOutline,
            contentDescription = stringResource(R.string.new_group),
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Label and placeholder text for the search field.
     */
    internal val `lambda$1701959085`: @Composable () -> Unit = {
        Text(stringResource(R.string.search))
    }

    internal val `lambda$-784594548`: @Composable () -> Unit = {
        Text(stringResource(R.string.search_chat_history_hint))
    }

    /**
     * Icon for clearing the search, described with the clear_search string.
     */
    internal val `lambda$-1933932815`: @Composable () -> Unit = {
        Icon(Icons.Default.SearchOff, contentDescription = stringResource(R.string.clear_search))
    }

    /**
     * Color.White is fixed and does not follow the theme. The 16.dp padding adds space on every
     * side of the glyph and so enlarges the icon's footprint.
     */
    internal val `lambda$-1620449294`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.delete),
            modifier = Modifier.padding(16.dp),
            tint = Color.White
        )
    }

    /**
     * Same padding and white tint as the delete icon above, with the edit glyph and the edit-title
     * description.
     */
    internal val `lambda$-895503471`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = stringResource(R.string.edit_title),
            modifier = Modifier.padding(16.dp),
            tint = Color.White
        )
    }
}
