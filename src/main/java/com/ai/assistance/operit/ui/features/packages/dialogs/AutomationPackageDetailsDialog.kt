/*
 * Shows a modal alert that a workflow automation was removed, with the caller's message or a
 * localized default text, and both the OK button and an outside dismiss call the same onDismiss
 * callback.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.ai.assistance.operit.R

/** Details dialog for a workflow automation */
@Composable
fun AutomationPackageDetailsDialog(
        onDismiss: () -> Unit,
        message: String? = null
) {
  val context = LocalContext.current
  // Only null uses the default string resource, so an empty message is shown as an empty body.
  val displayMessage = message ?: stringResource(R.string.pkg_automation_removed)

  AlertDialog(
          onDismissRequest = onDismiss,
          confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.pkg_ok)) } },
          title = { Text(stringResource(R.string.pkg_automation_removed_title)) },
          text = {
            Text(
                    text = displayMessage,
                    style = MaterialTheme.typography.bodyMedium
            )
          }
  )
}
