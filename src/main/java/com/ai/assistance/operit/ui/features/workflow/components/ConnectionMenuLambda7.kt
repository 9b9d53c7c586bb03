/*
 * Holds a no-argument composable that draws the Material Edit icon, labelled with the string
 * resource workflow_edit_connection_condition.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/**
 * The content description is the only text attached to the icon, so screen readers announce it.
 */
internal val ConnectionMenuLambda7: @Composable () -> Unit = {
                                Icon(
                                        Icons.Default.Edit,
                                        contentDescription =
                                                stringResource(R.string.workflow_edit_connection_condition)
                                )
                            }
