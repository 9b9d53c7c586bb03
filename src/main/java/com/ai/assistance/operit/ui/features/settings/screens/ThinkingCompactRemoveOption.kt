/*
 * Removes the option at a fixed index from a copy of the list, leaving the input untouched. The
 * copy goes to the change callback, and an out-of-range index makes removeAt throw.
 */
package com.ai.assistance.operit.ui.features.settings.screens

class ThinkingCompactRemoveOption(
    private val onOptionsChange: (List<ThinkingOptionEditor>) -> Unit,
    private val options: List<ThinkingOptionEditor>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val nextOptions = options.toMutableList()

        nextOptions.removeAt(index)
        onOptionsChange(nextOptions)
    }
}
