/*
 * Supplies a shared function object that returns null for every item, so each item gets no key.
 */
package com.ai.assistance.operit.ui.features.packages.screens

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
