/*
 * Holds one shared composable lambda that shows the localized close label in a row-scoped slot,
 * such as a button's content. It is created once and reused on every use.
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

internal object `ComposableSingletons$DialogComponentsKt` {

    // "Close" button label
    internal val `lambda$_722548697`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_close)
        )
    }
}
