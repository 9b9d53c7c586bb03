/*
 * Holds a lazy-list item composable that shows the workflow_no_connectable_nodes message as body
 * text in the theme's onSurfaceVariant color.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/**
 * It uses the bodyMedium style and the muted onSurfaceVariant color rather than the headings'
 * titleSmall and primary. This sets the message apart as secondary information, not a section
 * header.
 */
internal val ConnectionMenuLambda6: @Composable LazyItemScope.() -> Unit = {
                                    Text(
                                            stringResource(
                                                    R.string.workflow_no_connectable_nodes
                                            ),
                                            style = MaterialTheme.typography.bodyMedium,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
