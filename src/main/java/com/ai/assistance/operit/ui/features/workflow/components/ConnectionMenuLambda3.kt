/*
 * Holds a LazyItemScope composable that draws the workflow_existing_connections heading as a
 * single lazy-list item, in the theme's small title style and primary color.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/**
 * The LazyItemScope receiver means it only fits an item block of a lazy list. The theme values are
 * read at composition, so the heading follows theme changes.
 */
internal val ConnectionMenuLambda3: @Composable LazyItemScope.() -> Unit = {
                                        Text(
                                                stringResource(
                                                        R.string.workflow_existing_connections
                                                ),
                                                style = MaterialTheme.typography.titleSmall,
                                                color = MaterialTheme.colorScheme.primary
                                        )
                                    }
