/*
 * Holds a lazy-list item composable that separates groups of list entries with a horizontal
 * divider between two spacers.
 */
package com.ai.assistance.operit.ui.features.workflow.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Equal spacers above and below the divider leave 8dp on each side, which makes the item 16dp tall
 * plus the divider's own thickness.
 */
internal val ConnectionMenuLambda4: @Composable LazyItemScope.() -> Unit = {
                                        Spacer(Modifier.height(8.dp))
                                        HorizontalDivider()
                                        Spacer(Modifier.height(8.dp))
                                    }
