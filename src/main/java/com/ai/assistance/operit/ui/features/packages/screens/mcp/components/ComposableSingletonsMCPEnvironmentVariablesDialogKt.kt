/*
 * Holds six pieces of composable content for the environment-variables dialog as fields of one
 * object, so each is built once when the object is first accessed and the same instance is reused
 * after that. The first three fields wrap externally defined content with composableLambdaInstance
 * and cast it to a function taking Composer and Int. The last three are RowScope lambdas that emit
 * text from string resources, and one of them also shows an icon.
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * Opting in to ComposeCompilerApi is what permits the calls to composableLambdaInstance below.
 */
@OptIn(ComposeCompilerApi::class)
internal object `ComposableSingletons$MCPEnvironmentVariablesDialogKt` {
    /**
     * The cast is unchecked because type arguments are erased, so at runtime only the Function2
     * shape is verified; lambda_2 and lambda_3 follow the same pattern.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        691446016,
        false,
        ComposableSingletonMCPEnvironmentVariablesDialog1,
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        825018592,
        false,
        ComposableSingletonMCPEnvironmentVariablesDialog2,
    ) as Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1331567241,
        false,
        ComposableSingletonMCPEnvironmentVariablesDialog3,
    ) as Function2<Composer, Int, Unit>

    /**
     * Places the Add icon, a 4dp gap and then the label in the enclosing row, so the icon and text
     * sit side by side.
     */
    internal val lambda_4: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Default.Add,
            stringResource(R.string.add)
        )
        Spacer(Modifier.width(4.dp))
        Text(stringResource(R.string.mcp_add_var))
    }

    /**
     * lambda_5 and lambda_6 each show a single label, resolved through stringResource so it
     * follows the current configuration.
     */
    internal val lambda_5: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val lambda_6: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.mcp_confirm))
    }
}
