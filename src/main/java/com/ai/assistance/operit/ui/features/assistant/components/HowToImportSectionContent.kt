/*
 * Shows a card explaining how to make and import avatar models, with two buttons that open the
 * given editor URLs in whatever app handles them. Both clicks go through openUrl, using the
 * Context read from LocalContext.
 */
package com.ai.assistance.operit.ui.features.assistant.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R

/** How to make and import an avatar model: formats, the AlroRel tip, and links to the online / old editor. */
@Composable
fun HowToImportSection(onlineEditorUrl: String, oldEditorUrl: String) {
    val context = LocalContext.current
    val singletons = `ComposableSingletons$HowToImportSectionKt`
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.avatar_import_methods_title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.avatar_import_methods_desc), style = MaterialTheme.typography.bodySmall)
            Text(stringResource(R.string.avatar_supported_formats_title), style = MaterialTheme.typography.titleSmall)
            Text(stringResource(R.string.avatar_supported_formats_desc), style = MaterialTheme.typography.bodySmall)
            // The tip sits on the error container colour so it stands out from the plain text
            // above it.
            Surface(color = MaterialTheme.colorScheme.errorContainer, shape = MaterialTheme.shapes.small) {
                singletons.alrorelImportantTipText()
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { openUrl(context, onlineEditorUrl) }, content = singletons.visitOnlineEditorText)
                OutlinedButton(onClick = { openUrl(context, oldEditorUrl) }, content = singletons.downloadOldEditorText)
            }
        }
    }
}

/**
 * Builds a VIEW intent for the URL; FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context
 * that is not an Activity.
 */
private fun openUrl(context: Context, url: String) {
    // runCatching swallows any failure, such as ActivityNotFoundException when no app can open the
    // URL, so the click then simply does nothing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
