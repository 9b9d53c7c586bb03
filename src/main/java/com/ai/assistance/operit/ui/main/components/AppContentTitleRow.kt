/*
 * Builds the top bar's title row: a bold primary title plus, on the AI chat screen only, a dimmed
 * secondary chat title. The primary title falls back in order from the custom chat title to the
 * screen's own title, then to the nav item's string resource, then to an empty string. Reading
 * customChatTitle.value during composition ties the row to that state, so it recomposes when the
 * custom title changes.
 */
package com.ai.assistance.operit.ui.main.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.ai.assistance.operit.ui.common.NavItem
import com.ai.assistance.operit.ui.main.screens.Screen

// Classes in this file:
// - AppContentTitleRow
internal class AppContentTitleRow(
    private val currentScreen: Screen,
    private val selectedItem: NavItem,
    private val appBarContentColor: Color,
    private val currentChatTitle: String,
    private val customChatTitle: State<String?>
) {
    @Composable
    operator fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // Example: on AiChat with a null custom title, a blank screen title and a
                    // titleResId of 0, the primary text resolves to an empty string.
                    val currentAiChatTitle = if (currentScreen is Screen.AiChat) {
                        // This check only rejects null or empty, so a whitespace-only custom title
                        // is still shown, unlike the blank checks used for the screen title.
                        if (!customChatTitle.value.isNullOrEmpty()) {
                            // The !! relies on the check just above; the state is read a second
                            // time here.
                            customChatTitle.value!!
                        } else {
                            // Fall back to the screen title, then to the nav item's title resource
                            if (currentScreen.getTitle().isNotBlank()) 
                                currentScreen.getTitle() 
                            else 
                                if (selectedItem.titleResId != 0) stringResource(id = selectedItem.titleResId) else ""
                        }
                    } else {
                        // A titleResId of 0 is treated as "no resource", since Android never
                        // assigns 0 as a valid resource id.
                        if (currentScreen.getTitle().isNotBlank())
                            currentScreen.getTitle()
                        else
                            if (selectedItem.titleResId != 0) stringResource(id = selectedItem.titleResId) else ""
                    }

                    Text(
                            text = currentAiChatTitle,
                            color = appBarContentColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                    )

                    // The chat title is appended only on the AI chat screen and only when it is
                    // not blank, prefixed with "- ", drawn at 80% alpha, and ellipsized to a
                    // single line.
                    if (currentScreen is Screen.AiChat && currentChatTitle.isNotBlank()) {
                        Text(
                            text = "- $currentChatTitle",
                            color = appBarContentColor.copy(alpha = 0.8f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
    }
}
