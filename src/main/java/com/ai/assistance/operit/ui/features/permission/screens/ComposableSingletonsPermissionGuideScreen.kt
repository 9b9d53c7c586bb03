/*
 * Holds ready-made composable lambdas for the permission guide's buttons: a check icon usable in
 * row and animated-visibility content, plus labels for finishing setup, going to the next step and
 * skipping. Each value is built once when the object is first used, so callers that pass these
 * reuse one instance across recompositions.
 */
package com.ai.assistance.operit.ui.features.permission.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

// Shared, non-capturing composable lambdas of the permission guide screen, created once with fixed keys
internal object `ComposableSingletons$PermissionGuideScreenKt` {

    /**
     * The end padding of ButtonDefaults.IconSpacing leaves the standard gap before a following
     * label; the null contentDescription marks the icon as decorative for accessibility services.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = composableLambdaInstance(-802335945, false, @Composable fun RowScope.() {
        Icon(Icons.Default.Done, contentDescription = null, modifier = Modifier.padding(end = ButtonDefaults.IconSpacing))
    }) as @Composable RowScope.() -> Unit

    /**
     * This draws the same icon as lambda_1 under its own key; the false argument marks the lambda
     * as untracked, which fits a body that captures nothing.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = composableLambdaInstance(-1725897016, false, @Composable fun RowScope.() {
        Icon(Icons.Default.Done, contentDescription = null, modifier = Modifier.padding(end = ButtonDefaults.IconSpacing))
    }) as @Composable RowScope.() -> Unit

    /**
     * stringResource resolves the label during composition, so the text follows the current
     * configuration's language.
     */
    internal val lambda_3: @Composable () -> Unit = composableLambdaInstance(-973670972, false, @Composable {
        Text(stringResource(R.string.finish_setup))
    }) as @Composable () -> Unit

    internal val lambda_4: @Composable () -> Unit = composableLambdaInstance(-211789661, false, @Composable {
        Text(stringResource(R.string.next_step))
    }) as @Composable () -> Unit

    internal val lambda_5: @Composable () -> Unit = composableLambdaInstance(550091650, false, @Composable {
        Text(stringResource(R.string.skip))
    }) as @Composable () -> Unit

    /**
     * The AnimatedVisibilityScope receiver lets this icon serve as the content of an
     * AnimatedVisibility block rather than a row.
     */
    internal val lambda_6: @Composable AnimatedVisibilityScope.() -> Unit = composableLambdaInstance(-999024897, false, @Composable fun AnimatedVisibilityScope.() {
        Icon(Icons.Default.Done, contentDescription = null, modifier = Modifier.padding(end = ButtonDefaults.IconSpacing))
    }) as @Composable AnimatedVisibilityScope.() -> Unit

    /**
     * This is a fourth row-scoped copy of the check icon with its own key.
     */
    internal val lambda_7: @Composable RowScope.() -> Unit = composableLambdaInstance(2121896681, false, @Composable fun RowScope.() {
        Icon(Icons.Default.Done, contentDescription = null, modifier = Modifier.padding(end = ButtonDefaults.IconSpacing))
    }) as @Composable RowScope.() -> Unit
}
