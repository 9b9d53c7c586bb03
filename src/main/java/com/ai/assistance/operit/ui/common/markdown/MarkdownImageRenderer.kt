package com.ai.assistance.operit.ui.common.markdown

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage

/**
 * An image of the markdown (`![alt](url)` on a line of its own), loaded by Coil: a spinner slot
 * while it loads, a one-line "load failed" note if it cannot be loaded.
 */
@Composable
fun MarkdownImageRenderer(imageUrl: String, altText: String, modifier: Modifier = Modifier) {
    SubcomposeAsyncImage(
        model = imageUrl,
        contentDescription = altText.ifEmpty { null },
        modifier = modifier.fillMaxWidth().heightIn(max = 360.dp),
        loading = ComposableSingletonsMarkdownImageRenderer1.lambda_1,
        error = ComposableSingletonsMarkdownImageRenderer2.lambda_2,
        contentScale = ContentScale.FillWidth
    )
}
