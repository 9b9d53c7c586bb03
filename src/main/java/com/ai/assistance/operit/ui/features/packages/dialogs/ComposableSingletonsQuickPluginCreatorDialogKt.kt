/*
 * Holds four fixed text composables, each built once and reused. Two are row-scoped confirm and
 * cancel button labels. The other two are a receiverless title and a requirement hint for slots
 * that give no row receiver.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object `ComposableSingletons$QuickPluginCreatorDialogKt` {
    /**
     * These labels read R.string.confirm and R.string.cancel, which are different resources from
     * the pkg_ and common_ strings other dialogs here use, so their wording can differ.
     */
    internal val `lambda$1269257973`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm))
    }

    internal val `lambda$-44571913`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }

    internal val `lambda$-627856004`: @Composable () -> Unit = {
        Text(stringResource(R.string.quick_plugin_creator_title))
    }

    internal val `lambda$-334291175`: @Composable () -> Unit = {
        Text(stringResource(R.string.quick_plugin_creator_requirement_hint))
    }
}
