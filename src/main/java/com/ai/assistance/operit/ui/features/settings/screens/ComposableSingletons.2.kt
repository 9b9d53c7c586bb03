/*
 * Holds ready-made composable lambdas for the settings screens: button contents, dialog titles,
 * text-field labels and icons. Each lambda captures no outside state, so keeping it once in an
 * object lets callers pass the same instance on every recomposition. Lambdas with a RowScope
 * receiver fill a caller's row-shaped content slot. Lambdas with no receiver fill title, label or
 * icon slots. Visible text mostly comes from stringResource when the lambda composes, so it
 * follows the current configuration.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

/**
 * Every member is a read-only property and none depends on another, so adding, removing or
 * reordering entries affects only the callers that read them.
 */
internal object ComposableSingletons {
    /**
     * Lays out left to right in the caller's row: a 14dp icon, a 2dp gap, then 12sp labelSmall
     * text. The icon's content description is null because the text beside it already names the
     * action.
     */
    internal val newActionOutlinedButtonContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.Add, null, Modifier.size(14.dp))
        Spacer(Modifier.width(2.dp))
        Text(stringResource(R.string.new_action), fontSize = 12.sp, style=MaterialTheme.typography.labelSmall)
    }
    /**
     * The Boolean is the target state handed in by the animated container. For example, true shows
     * the up arrow and false shows the down arrow. Both arrows share one content description and
     * the onSurfaceVariant tint.
     */
    internal val selectConfigIconContent: @Composable() (AnimatedContentScope.(Boolean) -> Unit) = { expanded ->
        Icon(if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, stringResource(R.string.select_config), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    /**
     * Uses a 16dp icon, a 6dp gap and 14sp text, the same as deleteActionContent, so the two rows
     * line up when shown together.
     */
    internal val renameActionContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.Edit, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.rename_action), fontSize = 14.sp)
    }
    internal val deleteActionContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.Delete, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.delete_action), fontSize = 14.sp)
    }
    /**
     * A content description is given here because this icon appears with no text next to it.
     */
    internal val selectedCheckIcon: @Composable() (() -> Unit) = {
        Icon(Icons.Default.Check, stringResource(R.string.selected_desc), Modifier.size(16.dp))
    }
    internal val createActionContent: @Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.create_action), fontSize = 13.sp)
    }
    /**
     * Shows the same cancel_action string as cancelRenameActionContent; each is kept as its own
     * value.
     */
    internal val cancelActionContent: @Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cancel_action), fontSize = 13.sp)
    }
    /**
     * Uses the same bold titleMedium style as renameModelConfigTitle, so both dialogs' headings
     * match.
     */
    internal val newModelConfigTitle: @Composable() (() -> Unit) = {
        Text(
            text = stringResource(R.string.new_model_config),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
    internal val modelConfigNameLabel: @Composable() (() -> Unit) = {
        Text(stringResource(R.string.model_config_name), fontSize = 12.sp)
    }
    internal val modelConfigNamePlaceholder: @Composable() (() -> Unit) = {
        Text(stringResource(R.string.model_config_name_placeholder), fontSize = 12.sp)
    }
    internal val confirmRenameContent: @Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.confirm_rename), fontSize = 13.sp)
    }
    internal val cancelRenameActionContent: @Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cancel_action), fontSize = 13.sp)
    }
    internal val renameModelConfigTitle: @Composable() (() -> Unit) = {
        Text(
            text = stringResource(R.string.rename_model_config),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
    /**
     * Its content is identical to modelConfigNameLabel.
     */
    internal val modelConfigNameLabelRename: @Composable() (() -> Unit) = {
        Text(stringResource(R.string.model_config_name), fontSize = 12.sp)
    }
    /**
     * The Box takes all the space its parent allows and centres the spinner within it.
     */
    internal val loadingIndicator: @Composable() (() -> Unit) = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // No progress value is passed, so the indicator spins without a fixed end.
            CircularProgressIndicator()
        }
    }
    /**
     * This text is a string literal rather than a resource, so it reads the same in every locale.
     * It uses bodySmall in onSurfaceVariant with 12dp padding.
     */
    internal val noThinkingRulesText: @Composable() (() -> Unit) = {
        Text(
            text = "当前模型配置没有思考规则。",
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
    /**
     * The label is a literal with no font size set, so it takes the text style of the enclosing
     * component.
     */
    internal val addThinkingConfigContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.Add, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("添加思考配置")
    }
    internal val saveContent: @Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.save))
    }
    internal val cancelContent: @Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.cancel))
    }
    /**
     * The error colour marks this as a destructive choice, unlike the plain saveContent and
     * cancelContent.
     */
    internal val deleteErrorContent: @Composable() (RowScope.() -> Unit) = {
        Text(stringResource(R.string.delete_action), color = MaterialTheme.colorScheme.error)
    }
    /**
     * Sized 20dp, the same as moveDownIcon. Each arrow has its own content description so screen
     * readers can tell up from down.
     */
    internal val moveUpIcon: @Composable() (() -> Unit) = {
        Icon(
            Icons.Default.KeyboardArrowUp,
        stringResource(R.string.thinking_config_rule_move_up),
            Modifier.size(20.dp)
        )
    }
    internal val moveDownIcon: @Composable() (() -> Unit) = {
        Icon(
            Icons.Default.KeyboardArrowDown,
        stringResource(R.string.thinking_config_rule_move_down),
            Modifier.size(20.dp)
        )
    }
    internal val addContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.Add, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("添加")
    }
    /**
     * Uses a literal content description and the error tint. It differs from deleteIconSmall only
     * in size, 18dp against 16dp.
     */
    internal val deleteIcon: @Composable() (() -> Unit) = {
        Icon(
            Icons.Default.Delete,
            "删除",
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
    internal val addTierContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.Add, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("添加档位")
    }
    internal val deleteIconSmall: @Composable() (() -> Unit) = {
        Icon(
            Icons.Default.Delete,
            "删除",
            Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
    /**
     * The icon is 18dp with an 8dp gap, larger than the 16dp icon with 4dp gap used in the
     * thinking-config add buttons.
     */
    internal val loadPresetContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.List, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.headers_load_preset))
    }
    internal val addHeaderContent: @Composable() (RowScope.() -> Unit) = {
        Icon(Icons.Default.Add, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.headers_add_header))
    }
    internal val headersKeyLabel: @Composable() (() -> Unit) = {
        Text(stringResource(R.string.headers_key_label))
    }
    internal val headersValueLabel: @Composable() (() -> Unit) = {
        Text(stringResource(R.string.headers_value_label))
    }
    /**
     * Has no size modifier, so the icon keeps its default size, unlike the other delete icons.
     */
    internal val headersDeleteIcon: @Composable() (() -> Unit) = {
        Icon(Icons.Default.Delete, stringResource(R.string.headers_delete_header))
    }
}
