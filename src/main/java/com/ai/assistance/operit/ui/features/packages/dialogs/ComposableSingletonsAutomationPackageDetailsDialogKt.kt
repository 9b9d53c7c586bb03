/*
 * Holds two fixed text composables, each built once and reused: a row-scoped label and a
 * receiverless tip text for slots that give no row receiver.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object `ComposableSingletons$AutomationPackageDetailsDialogKt` {
    /**
     * The label reads the platform's android.R.string.ok, so its wording follows the system
     * locale, not the app's own strings.
     */
    internal val `lambda$1809624387`: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.ok))
    }

    internal val `lambda$-1013267876`: @Composable () -> Unit = {
        Text(stringResource(R.string.pkg_tip))
    }
}
