/*
 * Holds a lazy-list item composable that draws the workflow_select_target_node heading in the
 * theme's small title style and primary color.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/**
 * Its styling matches the existing-connections heading, so the two section headers look the same
 * in the list.
 */
internal val ConnectionMenuLambda5: @Composable LazyItemScope.() -> Unit = {
                            Text(
                                    stringResource(R.string.workflow_select_target_node),
                                    style = MaterialTheme.typography.titleSmall,
                                    color = MaterialTheme.colorScheme.primary
                            )
                        }
