/*
 * Lays a monospace hint string from resources under an editable text field while the draft is
 * empty. The draft arrives as a fixed constructor value, so the hint only follows edits if the
 * caller passes the current text each time it builds the decorator.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily

import com.ai.assistance.operit.R

/**
 * Show the placeholder text only when the draft is empty; the inner text field is always
 * drawn on top.
 */
internal class UserMarkdownDecorator(
        private val draftMarkdown: String,
) : TextFieldDecorator {
    @Composable
    override fun Decoration(innerTextField: @Composable () -> Unit) {
        // Filling the size with top-start alignment makes the hint and the field share the same
        // top-left origin.
        Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart,
        ) {
            // A draft of only spaces is not empty, so it hides the hint.
            if (draftMarkdown.isEmpty()) {
                Text(
                        text = stringResource(R.string.user_md_editor_placeholder),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
                )
            }
            // Called last, so it stacks above the hint; every Decoration must call it once for the
            // field to show and take input.
            innerTextField()
        }
    }
}
