/*
 * Sets the shared showCommentDialog state to true when invoked, and never sets it back to false.
 */
package com.ai.assistance.operit.ui.features.packages.screens

import androidx.compose.runtime.MutableState

class ShowCommentDialogAction(private val showCommentDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCommentDialog.value = true
    }
}
