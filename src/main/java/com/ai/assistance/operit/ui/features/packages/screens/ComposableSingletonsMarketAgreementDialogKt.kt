/*
 * Holds two fixed composable lambdas as object properties: one shows the market agreement title
 * text, and the other shows the cancel label inside a row.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ai.assistance.operit.R

internal object ComposableSingletonsMarketAgreementDialogKt {
    val lambda_1832155231: @Composable () -> Unit = {
        Text(stringResource(R.string.market_agreement_title))
    }

    /**
     * The RowScope receiver means this content can only be invoked within a row scope.
     */
    val lambda_895528797: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
}
