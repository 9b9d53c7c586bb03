/*
 * Holds six fixed composable lambdas for the market author screen. Four run in a lazy-list item
 * scope: a loading card, the owned and contributed section titles, and an empty card. Two run in a
 * column scope: a spinner row with loading text, and a centered empty message. Each lambda is
 * built once as a private property of the object and exposed through an internal getter, so every
 * read returns the same instance. None capture outside values, and text comes from string
 * resources at composition time.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

// Shared, capture-free composable lambdas used by the market author screen.
object `ComposableSingletons$UnifiedMarketAuthorScreenKt` {
    /**
     * Delegates to MarketAuthorLoadingCard with no arguments, so the lambda depends only on the
     * item scope it runs in.
     */
    private val loadingCardLambda: @Composable (LazyItemScope.() -> Unit) = {
        MarketAuthorLoadingCard()
    }

    /**
     * The title string is resolved inside the lambda on each composition, so a locale or
     * configuration change shows new text rather than text fixed when the object was created.
     */
    private val ownedSectionTitleLambda: @Composable (LazyItemScope.() -> Unit) = {
        MarketAuthorSectionTitle(stringResource(R.string.market_author_profile_owned))
    }

    private val contributedSectionTitleLambda: @Composable (LazyItemScope.() -> Unit) = {
        MarketAuthorSectionTitle(stringResource(R.string.market_author_profile_contributed))
    }

    private val emptyCardLambda: @Composable (LazyItemScope.() -> Unit) = {
        MarketAuthorEmptyCard()
    }

    /**
     * Spinner and label sit side by side with 12 dp between them, centered vertically, inside 16
     * dp of padding on every side.
     */
    private val loadingRowLambda: @Composable (ColumnScope.() -> Unit) = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No progress value is passed, so the indicator spins indeterminately.
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp
            )
            Text(
                text = stringResource(R.string.market_author_profile_loading),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    /**
     * The Box centers the text both ways, inside 28 dp of padding.
     */
    private val emptyBoxLambda: @Composable (ColumnScope.() -> Unit) = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(28.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.market_author_profile_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    /**
     * Each getter returns the stored private property rather than building a lambda, so repeated
     * reads yield the identical instance.
     */
    internal val `lambda$1548616679`: @Composable (LazyItemScope.() -> Unit)
        get() = loadingCardLambda

    internal val `lambda$_1576078453`: @Composable (LazyItemScope.() -> Unit)
        get() = ownedSectionTitleLambda

    internal val `lambda$1698586626`: @Composable (LazyItemScope.() -> Unit)
        get() = contributedSectionTitleLambda

    internal val `lambda$_780893181`: @Composable (LazyItemScope.() -> Unit)
        get() = emptyCardLambda

    internal val `lambda$_649895193`: @Composable (ColumnScope.() -> Unit)
        get() = loadingRowLambda

    internal val `lambda$1631862136`: @Composable (ColumnScope.() -> Unit)
        get() = emptyBoxLambda
}
