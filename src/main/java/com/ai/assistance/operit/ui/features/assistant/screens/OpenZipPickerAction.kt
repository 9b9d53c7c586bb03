/*
 * Function-object wrapper that forwards a click to the given zip picker opener.
 */
package com.ai.assistance.operit.ui.features.assistant.screens

class OpenZipPickerAction(
    private val openZipFilePicker: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        openZipFilePicker()
    }
}
