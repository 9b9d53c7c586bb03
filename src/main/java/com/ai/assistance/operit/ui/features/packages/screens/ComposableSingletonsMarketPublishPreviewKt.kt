/*
 * Supplies fixed composable pieces for a market publish preview: a back-arrow icon, several
 * localized title and label texts, and a disabled full-width button. Each piece is an object
 * property, so it is built once when the object is first initialized and can then be passed to any
 * matching composable slot. The button property takes the row-scoped icon, spacer and action-text
 * lambda as its content, which ties those two properties together.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

internal object ComposableSingletonsMarketPublishPreviewKt {
    /**
     * The content description reuses the cancel string, so accessibility services announce this
     * back arrow as cancel.
     */
    val lambda_252588856: @Composable () -> Unit = {
        Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = stringResource(R.string.cancel)
        )
    }

    val lambda_470044687: @Composable () -> Unit = {
        Text(stringResource(R.string.artifact_publish_logo_market_detail))
    }

    val lambda_1124092968: @Composable () -> Unit = {
        Text(stringResource(R.string.artifact_publish_logo_market_preview_title))
    }

    val lambda_390402214: @Composable () -> Unit = {
        Text(stringResource(R.string.artifact_publish_logo_market_list))
    }

    val lambda_1540319098: @Composable () -> Unit = {
        Text(stringResource(R.string.market_detail_about_title))
    }

    /**
     * The count argument is fixed at zero, so this label always formats with 0 rather than a live
     * comment count.
     */
    val lambda_1299071825: @Composable () -> Unit = {
        Text(stringResource(R.string.comments_with_count, 0))
    }

    /**
     * The icon has a null content description, which leaves the following text as the only spoken
     * label; an 18 dp icon and an 8 dp gap come before that text.
     */
    val lambda_2026399720: @Composable RowScope.() -> Unit = {
        Icon(
                imageVector = Icons.Default.Download,
                contentDescription = null,
                modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(stringResource(R.string.artifact_publish_logo_market_preview_action))
    }

    /**
     * The button is disabled and its onClick is empty, so it only displays the action. Its content
     * lambda must already be initialized when this property is built, and declaring it first in
     * the object ensures that.
     */
    val lambda_1652754392: @Composable () -> Unit = {
        Button(
                onClick = {},
                modifier =
                        Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp, vertical = 12.dp),
                enabled = false,
                colors = ButtonDefaults.buttonColors(),
                content = lambda_2026399720
        )
    }
}
