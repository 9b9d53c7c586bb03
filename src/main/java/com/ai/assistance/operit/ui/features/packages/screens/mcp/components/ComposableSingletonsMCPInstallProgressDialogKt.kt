/*
 * Keeps one composable row lambda for the install progress dialog in an object field, so the same
 * instance, showing the localized OK text, is reused wherever it is passed as row content.
 */
@file:Suppress(
    "UnusedImports",
    "ConstPropertyName",
    "LocalVariableName",
    "PrivatePropertyName",
    "RedundantInnerClassModifier",
    "RedundantNullableReturnType",
    "RedundantSuppression",
    "RedundantUnitReturnType",
    "RedundantVisibilityModifier",
    "RemoveEmptyClassBody",
    "RemoveRedundantQualifierName",
    "UnnecessaryOptInAnnotation",
    "unused",
)

package com.ai.assistance.operit.ui.features.packages.screens.mcp.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

internal object `ComposableSingletons$MCPInstallProgressDialogKt` {
    /**
     * Because this is declared as a RowScope extension, it can only be invoked inside a row scope,
     * where its Text is laid out horizontally.
     */
    internal val lambda_1: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.mcp_ok))
    }
}
