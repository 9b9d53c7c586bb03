/*
 * Top-level composable lambdas that supply the labels, icons and placeholders for a character card
 * dialog. Each value is built once when the file's properties initialize, so every use gets the
 * same lambda instance. Text is read through stringResource when the lambda composes, so it
 * follows the current locale. The RowScope receivers let the lambdas fill the content slot of
 * Material3 buttons, whose content runs in a Row.
 */
package com.ai.assistance.operit.ui.features.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ai.assistance.operit.R

// Shared composable lambdas for the character card dialog; RowScope ones are button contents.
internal val lambda_1574345488: @Composable RowScope.() -> Unit =  { Text(text = stringResource(R.string.cancel), fontSize = 13.sp)
 }

/**
 * Uses 13.sp, the same size as lambda_1574345488, so the cancel and save labels stay the same
 * size.
 */
internal val lambda_260540046: @Composable RowScope.() -> Unit =  { Text(text = stringResource(R.string.save), fontSize = 13.sp)
 }

/**
 * Takes bodyMedium from the theme, so the placeholder follows the app's typography.
 */
internal val lambda_195874093 =  @Composable { Text(text = stringResource(R.string.character_card_tool_access_search_placeholder), style = MaterialTheme.typography.bodyMedium)
 }

/**
 * A null contentDescription makes the icon decorative, so accessibility services skip it.
 */
internal val lambda_1596765582 =  @Composable { Icon(imageVector = Icons.Default.Search, contentDescription = null)
 }

/**
 * Unlike the search icon, this one carries a localized description, so screen readers announce it.
 */
internal val lambda_1508676232 =  @Composable { Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.clear))
 }

internal val lambda_1753487659: @Composable RowScope.() -> Unit =  { Text(text = stringResource(R.string.cancel))
 }

internal val lambda_407968941: @Composable RowScope.() -> Unit =  { Text(text = stringResource(R.string.save))
 }

internal val lambda_1291061289: @Composable RowScope.() -> Unit =  { Text(text = stringResource(R.string.cancel), fontSize = 12.sp)
 }

/**
 * Its content matches lambda_1291061289, but it is a separate instance.
 */
internal val lambda_1102693774: @Composable RowScope.() -> Unit =  { Text(text = stringResource(R.string.cancel), fontSize = 12.sp)
 }

/**
 * Sized to 14.dp and tinted with the theme's primary color instead of the default content color.
 */
internal val lambda_1945217235 =  @Composable { Icon(
                                                imageVector = Icons.Default.OpenInFull,
                                                contentDescription =
                                                    stringResource(R.string.character_card_fullscreen_edit),
                                                modifier = Modifier.size(14.dp),
                                                tint = MaterialTheme.colorScheme.primary
                                            )
 }

/**
 * No size modifier, so Icon uses its default 24.dp.
 */
internal val lambda_1395902972 =  @Composable { Icon(
                                        imageVector = Icons.Default.Close,
                                        contentDescription = stringResource(R.string.close)
                                    )
 }

/**
 * No explicit style, so the text inherits whatever text style surrounds it.
 */
internal val lambda_833583917 =  @Composable { Text(stringResource(R.string.character_card_fullscreen_edit_placeholder))
 }

/**
 * Without a fontSize, the label takes the text style the button provides.
 */
internal val lambda_1814458279: @Composable RowScope.() -> Unit =  { Text(stringResource(R.string.cancel))
 }

internal val lambda_363618459: @Composable RowScope.() -> Unit =  { Text(stringResource(R.string.save))
 }

/**
 * The icon is 12.dp, the gap 2.dp and the text 10.sp, which keeps the button compact. The icon
 * needs no description because the text beside it labels the button.
 */
internal val lambda_1291022700: @Composable RowScope.() -> Unit =  {
                                Icon(
                                    imageVector = Icons.Default.Refresh,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp)
                                )
                                Spacer(modifier = Modifier.width(2.dp))
                                Text(stringResource(R.string.character_card_reset), fontSize = 10.sp)
                            }

/**
 * Uses the same icon, spacer and text layout as lambda_1291022700, so both buttons line up
 * visually.
 */
internal val lambda_1964456981: @Composable RowScope.() -> Unit =  {
                                Icon(
                                    imageVector = Icons.Default.Add,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp)
                                )
                                Spacer(modifier = Modifier.width(2.dp))
                                Text(stringResource(R.string.character_card_add), fontSize = 10.sp)
                            }
