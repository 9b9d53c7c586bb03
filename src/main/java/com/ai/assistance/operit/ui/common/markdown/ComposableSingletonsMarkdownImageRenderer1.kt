/*
 * Supplies a placeholder for an image that is still loading. It has the lambda shape that Coil's
 * subcompose image loading slot takes: a SubcomposeAsyncImageScope receiver and a Loading state
 * parameter. The Loading state is never read, so every load shows the same fixed placeholder.
 */
package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

internal object ComposableSingletonsMarkdownImageRenderer1 {
    /**
     * A full-width strip 50 dp tall with light grey at 10% alpha, which keeps the text below in
     * place while the image loads.
     */
    internal var lambda_1: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
            {
        Box(
            modifier =
                Modifier.Companion
                    .fillMaxWidth()
                    .height(50.dp)
                    .background(Color.LightGray.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Companion.Center
        ) {
            // A 20 dp spinner with a 2 dp stroke in the theme's primary colour, centred in the
            // strip.
            CircularProgressIndicator(
                modifier = Modifier.Companion.size(20.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        }
    }
}
