/*
 * Holds a composable that draws the Material Add icon, labelled for accessibility with the string
 * resource workflow_create_connection.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/**
 * It takes no receiver, so any no-argument composable slot, such as an icon slot, can take it.
 * Screen readers announce the resource text, because the icon has no visible label.
 */
internal val ConnectionMenuLambda2: @Composable () -> Unit = {
                                        Icon(
                                                Icons.Default.Add,
                                                contentDescription =
                                                        stringResource(R.string.workflow_create_connection)
                                        )
                                    }
