/*
 * Holds a no-argument composable that draws the Material Delete icon, labelled with the string
 * resource workflow_delete_connection.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/**
 * Because it is a plain composable value, it can fill any no-argument icon slot.
 */
internal val ConnectionMenuLambda8: @Composable () -> Unit = {
                                    Icon(
                                            Icons.Default.Delete,
                                            contentDescription = stringResource(R.string.workflow_delete_connection)
                                    )
                                }
