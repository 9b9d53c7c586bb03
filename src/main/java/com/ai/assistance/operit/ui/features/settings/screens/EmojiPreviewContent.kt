package com.ai.assistance.operit.ui.features.settings.screens

import android.net.Uri

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource

import coil.compose.AsyncImage

import com.ai.assistance.operit.R

/**
 * 表情预览内容
 */
fun emojiPreviewContent(uri: Uri): @Composable ColumnScope.() -> Unit = {
    AsyncImage(
        model = uri,
        contentDescription = stringResource(R.string.emoji_preview),
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}
