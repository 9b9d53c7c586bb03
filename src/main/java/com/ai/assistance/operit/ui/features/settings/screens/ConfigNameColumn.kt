/*
 * Lays out the body of the add-configuration dialog: a short description above a single-line text
 * field bound to the caller's name state. The field reads and writes newConfigName directly. That
 * is the same state CreateConfigButton checks and submits and CancelConfigButton clears.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

@Composable
fun ConfigNameColumn(newConfigName: androidx.compose.runtime.MutableState<String>) {
        Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
                // The description is resolved from resources on each recomposition, so it follows
                // the current locale.
                val newConfigDescription = stringResource(R.string.new_model_config_desc)
                Text(
                        text = newConfigDescription,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Each keystroke replaces the whole state value. Nothing is trimmed or validated
                // here, so blank or padded names are left for the create button to judge.
                OutlinedTextField(
                        value = newConfigName.value,
                        onValueChange = { newConfigName.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.config_name)) },
                        placeholder = { Text(stringResource(R.string.config_name_hint)) },
                        singleLine = true,
                        shape = RoundedCornerShape(8.dp)
                )
        }
}
