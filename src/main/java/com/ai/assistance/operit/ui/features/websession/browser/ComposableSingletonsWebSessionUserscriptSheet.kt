/*
 * Holds fixed composable content for the userscript sheet as lambda values on a singleton object.
 * Each lambda instance is therefore created once, and the same instance is passed on every
 * recomposition. The labels read their wording from string resources. The lambdas with a RowScope
 * receiver fit slots that take row content. No state is shared and call order does not matter.
 */
package com.ai.assistance.operit.ui.features.websession.browser

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

object ComposableSingletonsWebSessionUserscriptSheet {
    internal val installFromUrlLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.web_session_userscript_install_from_url))
    }

    /**
     * The placeholder is a literal sample URL, not a string resource, so it reads the same in
     * every locale.
     */
    internal val scriptUrlPlaceholder: @Composable () -> Unit = {
        Text(text = "https://example.com/script.user.js")
    }

    internal val installActionLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_userscript_install_action))
    }

    internal val importLocalLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_userscript_import_local))
    }

    /**
     * A null contentDescription makes accessibility services skip the icon. The tint is the
     * theme's color for content drawn over primaryContainer.
     */
    internal val extensionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Extension,
            contentDescription = null,
            modifier = Modifier.padding(9.dp),
            tint = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }

    internal val cancelInstallLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_userscript_cancel_install))
    }

    /**
     * Capped at 120 dp and one line, so a long translation is clipped rather than widening its
     * row.
     */
    internal val checkUpdateLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.web_session_userscript_check_update),
            modifier = Modifier.widthIn(max = 120.dp),
            maxLines = 1
        )
    }

    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.web_session_userscript_delete))
    }
}
