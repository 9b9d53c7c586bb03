/*
 * Sets the value of the option at a fixed index in a copied list and hands the result to the
 * change callback.
 */
package com.ai.assistance.operit.ui.features.settings.screens

class ThinkingCompactSetOptionValue(
    private val onOptionsChange: (List<ThinkingOptionEditor>) -> Unit,
    private val options: List<ThinkingOptionEditor>,
    private val index: Int,
    private val option: ThinkingOptionEditor
) : (String) -> Unit {
    override fun invoke(value: String) {
        val nextOptions = options.toMutableList()

        // The original options list is never mutated, so callers detect the change by receiving a
        // new list instance.
        nextOptions[index] = option.copy(value = value)
        onOptionsChange(nextOptions)
    }
}
