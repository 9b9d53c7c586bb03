package com.ai.assistance.operit.ui.features.tokenstats

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ai.assistance.operit.R

private val retryLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.token_stats_retry))
}

/**
 * The LazyItemScope receiver makes this a list item. It leaves a fixed 96dp gap above the first
 * real entry.
 */
private val topSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(96.dp))
}

/**
 * The receiver is ColumnScope, but the content sits in its own full-width Column with 32dp
 * padding. This keeps the icon and texts centred however the parent aligns them.
 */
private val emptyStateContent: @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content description is null because the icon is decorative. The empty message below
        // is what screen readers announce.
        Icon(
            Icons.Default.Analytics,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = LocalTokenStatsColors.current.cardSupportingContent
        )
        Spacer(Modifier.height(16.dp))
        // The main message and icon use cardSupportingContent. The hint below uses the weaker
        // cardWeakContent, so these colours must be provided through LocalTokenStatsColors above
        // this content.
        Text(
            stringResource(R.string.token_stats_empty),
            color = LocalTokenStatsColors.current.cardSupportingContent,
            style = MaterialTheme.typography.bodyMedium
        )
        // A tighter gap than the 16dp above keeps the hint visually grouped with the message.
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(R.string.token_stats_empty_hint),
            color = LocalTokenStatsColors.current.cardWeakContent,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

private val detailCloseLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.token_stats_detail_close))
}
