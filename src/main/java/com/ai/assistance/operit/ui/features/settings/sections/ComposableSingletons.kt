/*
 * Holds a fixed set of composable fragments: search and clear icons, a decorative arrow, short
 * labels, and icon-plus-text rows for download, login and logout actions. Each fragment is built
 * once as a private lambda in a singleton object, and internal getters expose it. No mutable state
 * is shared. Text comes from stringResource each time a lambda runs, so it follows the current
 * locale. No call order is needed.
 */
package com.ai.assistance.operit.ui.features.settings.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

// Shared composable lambdas used by ModelApiSettingsSection.
object `ComposableSingletons$ModelApiSettingsSectionKt` {
    /**
     * The RowScope receiver matches slots typed RowScope.() -> Unit, such as Material3 Button
     * content. The 14.sp size applies to this label only.
     */
    private val `lambda$-829879259`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(R.string.close),
                fontSize = 14.sp,
            )
        }

    /**
     * Search icon at 18.dp with a spoken label, so screen readers announce it even without text
     * beside it.
     */
    private val `lambda$-61326822`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(R.string.search),
                modifier = Modifier.size(18.dp),
            )
        }

    /**
     * Clear icon at the same 18.dp as the search icon, with its own content description.
     */
    private val `lambda$971690452`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = stringResource(R.string.clear),
                modifier = Modifier.size(18.dp),
            )
        }

    /**
     * The null description marks the arrow as decorative. The primary tint is read from
     * MaterialTheme during composition, so it follows the active color scheme.
     */
    private val `lambda$174742917`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    /**
     * The enclosing Row lays out icon, 8.dp gap and label from left to right. The icon has no
     * description because the Text already names the action.
     */
    private val `lambda$-417677531`: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Download,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(R.string.mnn_model_download))
        }

    /**
     * Same icon, gap and label pattern as the download row; only the icon and string differ.
     */
    private val `lambda$823088069`: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Login,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(R.string.codex_login_action))
        }

    /**
     * Matches the login row, with the Logout icon and its own string.
     */
    private val `lambda$-749540528`: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Logout,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(R.string.codex_logout_action))
        }

    /**
     * Typed () -> Unit without a Row receiver, so it fits plain slots. Its 14.sp size matches the
     * close label.
     */
    private val `lambda$1321989242`: @Composable () -> Unit =
        {
            Text(
                text = stringResource(R.string.search_providers),
                fontSize = 14.sp,
            )
        }

    /**
     * Same content as lambda$-61326822 but held as a separate instance, so the two are not equal
     * by reference.
     */
    private val `lambda$-1830630469`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(R.string.search),
                modifier = Modifier.size(18.dp),
            )
        }

    /**
     * Same content as lambda$971690452, kept as its own instance.
     */
    private val `lambda$1547364213`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = stringResource(R.string.clear),
                modifier = Modifier.size(18.dp),
            )
        }

    /**
     * Same 14.sp text form as lambda$1321989242, with the model-search string.
     */
    private val `lambda$1849199833`: @Composable () -> Unit =
        {
            Text(
                text = stringResource(R.string.search_models),
                fontSize = 14.sp,
            )
        }

    /**
     * Uses the ambient text style, unlike the 14.sp labels.
     */
    private val `lambda$1817672018`: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.cancel))
        }

    /**
     * Each getter returns the stored property, so every call yields the same instance, created
     * once when the object is initialized.
     */
    internal fun `getLambda$-1830630469`(): @Composable () -> Unit {
        return `lambda$-1830630469`
    }

    internal fun `getLambda$-417677531`(): @Composable RowScope.() -> Unit {
        return `lambda$-417677531`
    }

    internal fun `getLambda$-61326822`(): @Composable () -> Unit {
        return `lambda$-61326822`
    }

    internal fun `getLambda$-749540528`(): @Composable RowScope.() -> Unit {
        return `lambda$-749540528`
    }

    internal fun `getLambda$-829879259`(): @Composable RowScope.() -> Unit {
        return `lambda$-829879259`
    }

    internal fun `getLambda$1321989242`(): @Composable () -> Unit {
        return `lambda$1321989242`
    }

    internal fun `getLambda$1547364213`(): @Composable () -> Unit {
        return `lambda$1547364213`
    }

    internal fun `getLambda$174742917`(): @Composable () -> Unit {
        return `lambda$174742917`
    }

    internal fun `getLambda$1817672018`(): @Composable RowScope.() -> Unit {
        return `lambda$1817672018`
    }

    internal fun `getLambda$1849199833`(): @Composable () -> Unit {
        return `lambda$1849199833`
    }

    internal fun `getLambda$823088069`(): @Composable RowScope.() -> Unit {
        return `lambda$823088069`
    }

    internal fun `getLambda$971690452`(): @Composable () -> Unit {
        return `lambda$971690452`
    }
}
