/*
 * Renders a one-line search box bound to a caller-owned MutableState, so each keystroke is written
 * straight back to searchQuery and any screen reading that state sees the new text. A leading
 * search icon, a clear button and a Search key on the keyboard complete the field. The field does
 * not filter anything itself; it only edits the query and dismisses the keyboard.
 */
package com.ai.assistance.operit.ui.features.settings.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * keyboardController may be null; pressing the keyboard's Search key then does nothing, since its
 * only action is the safe-call hide.
 */
@Composable
internal fun MnnModelDownloadSearchField(
    keyboardController: SoftwareKeyboardController?,
    searchQuery: MutableState<String>
) {
    // The field holds no state of its own: value is always read from searchQuery, so changing that
    // state from outside also changes the shown text.
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = { newValue -> searchQuery.value = newValue },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        placeholder = { Text(text = "Search models...") },
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        },
        trailingIcon = {
            // Clear button only while there is a query
            if (searchQuery.value.isNotEmpty()) {
                // Setting the query to "" also removes this button on the next recomposition,
                // because the isNotEmpty check above then fails.
                IconButton(onClick = { searchQuery.value = "" }) {
                    Icon(
                        imageVector = Icons.Default.Clear,
                        contentDescription = "Clear",
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = { keyboardController?.hide() }
        ),
        singleLine = true,
        shape = RoundedCornerShape(12.dp)
    )
}
