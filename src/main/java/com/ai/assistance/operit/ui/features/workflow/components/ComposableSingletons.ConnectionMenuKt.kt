/*
 * Holds shared composable lambdas that supply the fixed contents of dialog or list slots,
 * including cancel and confirm button labels. Each is a val in an object, so every read returns
 * the same lambda instance. The RowScope ones fit row-scoped slots such as a Material 3 button's
 * content, and the LazyItemScope ones fit lazy list items.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

object `ComposableSingletons$ConnectionMenuKt` {
    /**
     * Cancel label, read from string resources during composition so it follows the current locale
     * and configuration.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.cancel_action))
    }

    internal val lambda_2: @Composable LazyItemScope.() -> Unit = @Composable {
    }

    internal val lambda_3: @Composable LazyItemScope.() -> Unit = @Composable {
    }

    internal val lambda_4: @Composable LazyItemScope.() -> Unit = @Composable {
    }

    internal val lambda_5: @Composable LazyItemScope.() -> Unit = @Composable {
    }

    internal val lambda_6: @Composable () -> Unit = @Composable {
    }

    internal val lambda_7: @Composable () -> Unit = @Composable {
    }

    internal val lambda_8: @Composable RowScope.() -> Unit = @Composable {
    }

    /**
     * Confirm label, paired with the cancel label above; it also comes from string resources at
     * composition time.
     */
    internal val lambda_9: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.confirm))
    }

    internal val lambda_10: @Composable () -> Unit = @Composable {
    }
}
