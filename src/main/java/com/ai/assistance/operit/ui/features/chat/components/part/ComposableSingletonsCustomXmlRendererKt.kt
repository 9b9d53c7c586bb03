/*
 * Holds shared composable lambdas for button labels and for placeholder icons in an async image.
 * Each lambda is an object field, so the same instance is reused on every use. Two lambdas show
 * localized labels. The other four draw the default web icon for the Loading or Error state. One
 * Loading and Error pair keeps the icon's default size and tint. The other pair shrinks the icon
 * to 14 dp and fades the primary color, with Error slightly less faded (0.55 against 0.45 alpha).
 */
package com.ai.assistance.operit.ui.features.chat.components.part

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Web
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.ai.assistance.operit.R

internal object `ComposableSingletons$CustomXmlRendererKt` {

    // "Open" button label
    internal val `lambda$624156624`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.open)
        )
    }

    // "Close" button label
    internal val `lambda$1610171401`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.common_close)
        )
    }

    /**
     * Plain web icon at its default size and tint, with no content description, shown while the
     * image loads.
     */
    internal val `lambda$1812666180`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Icon(
            imageVector = Icons.Default.Web,
            contentDescription = null
        )
    }

    /**
     * Same plain icon for the Error state, so a failed image looks the same as one still loading.
     */
    internal val `lambda$1584297934`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        Icon(
            imageVector = Icons.Default.Web,
            contentDescription = null
        )
    }

    // Small faded web icon shown while the image loads
    internal val `lambda$_1483684081`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Icon(
            imageVector = Icons.Default.Web,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.45f)
        )
    }

    // Small faded web icon shown when the image fails to load
    internal val `lambda$1963786393`: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit = {
        Icon(
            imageVector = Icons.Default.Web,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.55f)
        )
    }
}
