/*
 * Supplies the content shown when an image fails to load. It has the lambda shape of Coil's
 * subcompose error slot and ignores the Error state it is given.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ai.assistance.operit.R

internal object ComposableSingletonsMarkdownImageRenderer2 {
    /**
     * Shows the localized failure message on one line, cut off with an ellipsis, in red at 70%
     * alpha.
     */
    internal var lambda_2: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit) =
            {
        Text(
            text = stringResource(R.string.image_load_failed),
            color = Color.Red.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
