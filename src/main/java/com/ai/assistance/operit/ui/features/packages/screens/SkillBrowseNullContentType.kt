/*
 * Content-type function that returns null for every item, ignoring its argument.
 */
package com.ai.assistance.operit.ui.features.packages.screens

private object SkillBrowseNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
