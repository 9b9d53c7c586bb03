package com.ai.assistance.operit.ui.features.chat.components.style.input.classic

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ai.assistance.operit.R

/**
 * The label is read from this context on every composition, not once when the object is built.
 */
internal class ContinueSendTextButton(private val context: Context) {
    // Content of the "continue send" TextButton in the token limit dialog
    val content: @Composable RowScope.() -> Unit = {
        Text(context.getString(R.string.continue_send))
    }
}
