/*
 * Holds fixed row-scoped composable lambdas that draw migration screen labels, two of them with a
 * leading cloud icon. Each one is an object property, so every caller gets the same lambda
 * instance rather than a new one on each recomposition. Label text is read from string resources
 * while composing, so it follows the current configuration's locale.
 */
package com.ai.assistance.operit.ui.features.migration.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/**
 * Each member takes no parameters and reads no outside state, so each one always draws the same
 * content.
 */
internal object `ComposableSingletons$MigrationScreenKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_start),
        )
    }
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_skip),
        )
    }
    /**
     * Draws a 16 dp download icon, a 4 dp gap and then the label, all laid out left to right by
     * the enclosing row.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.CloudDownload,
            contentDescription = stringResource(R.string.migration_export_cd),
            modifier = Modifier
                .size(16.dp),
        )
        Spacer(
            modifier = Modifier
                .width(4.dp),
        )
        Text(
            text = stringResource(R.string.migration_export_backup),
        )
    }
    /**
     * Same layout as lambda_3, with an upload icon and import strings; keep the two sizes in step
     * so paired labels line up.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.CloudUpload,
            contentDescription = stringResource(R.string.migration_import_cd),
            modifier = Modifier
                .size(16.dp),
        )
        Spacer(
            modifier = Modifier
                .width(4.dp),
        )
        Text(
            text = stringResource(R.string.migration_import_backup),
        )
    }
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_continue),
        )
    }
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_retry),
        )
    }
    /**
     * Draws the same content as lambda_2 but is a separate instance, so changing one does not
     * change the other.
     */
    internal val lambda_7: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_skip),
        )
    }
    internal val lambda_8: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_back),
        )
    }
    /**
     * Duplicates lambda_5's content as its own instance.
     */
    internal val lambda_9: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_continue),
        )
    }
    internal val lambda_10: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.migration_back_to_screen),
        )
    }
}
