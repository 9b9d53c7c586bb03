/*
 * Renders the cancel action of the add-configuration dialog as a text button that closes the
 * dialog and discards the typed name.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

@Composable
fun CancelConfigButton(
        showAddConfigDialog: androidx.compose.runtime.MutableState<Boolean>,
        newConfigName: androidx.compose.runtime.MutableState<String>
) {
        // Clearing the name too means a reopened dialog starts with an empty field.
        TextButton(
                onClick = {
                        showAddConfigDialog.value = false
                        newConfigName.value = ""
                }
        ) { Text(stringResource(R.string.cancel)) }
}
