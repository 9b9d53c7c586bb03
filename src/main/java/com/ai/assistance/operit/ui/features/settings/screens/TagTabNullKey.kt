/*
 * A function object that maps every item, of any type, to null.
 */
package com.ai.assistance.operit.ui.features.settings.screens

private object TagTabNullKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
