/*
 * Builds one-line previews of chat messages (runs of whitespace become single spaces and the ends
 * are trimmed, so "Hi\n\n there " becomes "Hi there"), shows them in a sheet with a search field,
 * and renders each row with its number, sender, a bolded match and a star. The sheet filters
 * previews by the query after numbering them, so each row keeps its position in the whole chat.
 * Row keys are message timestamps, and star changes are held in a local map passed to each row's
 * content together with the toggle callback.
 */
package com.ai.assistance.operit.ui.features.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.ai.assistance.operit.R
import com.ai.assistance.operit.data.model.ChatMessage
import com.ai.assistance.operit.data.model.ChatMessageLocatorPreview

/** The locator's preview of each message: one line of its text, shortened. */
fun buildLocatorPreviews(messages: List<ChatMessage>): List<ChatMessageLocatorPreview> =
    messages.map { ChatMessageLocatorPreview(it.timestamp, it.sender, it.content.replace(Regex("\\s+"), " ").trim(), it.isFavorite) }

/** One message in the locator: number, sender, preview with the search match in bold, star. */
@Composable
fun ChatMessageLocatorRow(
    displayIndex: Int,
    preview: ChatMessageLocatorPreview,
    isFavorite: Boolean,
    isCurrent: Boolean,
    maxMessageLength: Int,
    searchQuery: String,
    onToggleFavorite: () -> Unit,
    onJumpTo: () -> Unit
) {
    // Cut to maxMessageLength characters before "…" is added: with 120 and a 200-character
    // preview, 120 characters plus "…" are shown.
    val text = preview.preview.let { if (it.length > maxMessageLength) it.take(maxMessageLength) + "…" else it }
    val highlighted = buildAnnotatedString {
        // Only the first case-insensitive match is bolded, and only within the shortened text, so
        // a match past the cut is not bolded.
        val at = if (searchQuery.isBlank()) -1 else text.indexOf(searchQuery, ignoreCase = true)
        if (at < 0) append(text) else {
            append(text.substring(0, at))
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(text.substring(at, at + searchQuery.length)) }
            append(text.substring(at + searchQuery.length))
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(if (isCurrent) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onJumpTo).padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Shown 1-based: index 0 shows "#1".
        Text("#${displayIndex + 1}", style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(end = 8.dp))
        Column(modifier = Modifier.weight(1f)) {
            // Any sender other than "user" gets the AI label.
            Text(if (preview.sender == "user") stringResource(R.string.locator_sender_user) else stringResource(R.string.locator_sender_ai),
                style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
            Text(highlighted, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = onToggleFavorite, modifier = Modifier.size(32.dp)) {
            Icon(if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                contentDescription = stringResource(R.string.locator_favorite), modifier = Modifier.size(18.dp))
        }
    }
}

/**
 * The message locator: every message of the chat (or those matching the search), the one in
 * view marked; a tap jumps to it. Stars change locally (and through [onToggleFavoriteMessage]).
 */
@Composable
fun ChatMessageLocatorSheet(
    messages: List<ChatMessage>,
    currentMessageIndex: Int,
    onJumpToMessage: (Long) -> Unit,
    onToggleFavoriteMessage: ((Long, Boolean) -> Unit)? = null,
    maxMessageLength: Int = 120,
    modifier: Modifier = Modifier
) {
    val searchQuery = remember { mutableStateOf("") }
    // Maps a message timestamp to its starred state as set in this sheet.
    val favoriteOverrides = remember { mutableStateOf(emptyMap<Long, Boolean>()) }
    // Rebuilt only when the messages list changes, not on each search keystroke.
    val previews = remember(messages) { buildLocatorPreviews(messages) }
    // Indices are taken before filtering, so a row keeps its position number in the full chat
    // while the search is on.
    val items = previews.mapIndexed { index, preview -> ChatMessageLocatorEntry(index, preview) }
        .filter { searchQuery.value.isBlank() || it.preview.preview.contains(searchQuery.value, ignoreCase = true) }
    Surface(modifier = modifier.fillMaxWidth(), tonalElevation = 6.dp, shadowElevation = 6.dp) {
        Column {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                placeholder = { Text(stringResource(R.string.locator_search_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(8.dp)
            )
            // Capped at 360dp tall; longer lists scroll inside it.
            LazyColumn(modifier = Modifier.heightIn(max = 360.dp).testTag("message_locator")) {
                // Keyed by each entry's timestamp, which is also the value onJumpToMessage
                // receives.
                items(
                    count = items.size,
                    key = ChatMessageLocatorItemKey({ _, entry -> (entry as ChatMessageLocatorEntry).preview.timestamp }, items),
                    contentType = ChatMessageLocatorItemContentType(items)
                ) { index ->
                    ChatMessageLocatorItemContent(
                        index, items, currentMessageIndex, maxMessageLength, favoriteOverrides,
                        onToggleFavoriteMessage, onJumpToMessage, searchQuery
                    )
                }
            }
        }
    }
}
