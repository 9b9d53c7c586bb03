/*
 * A key function that returns null for any argument it receives.
 */
package com.ai.assistance.operit.ui.features.packages.dialogs

object PackageDetailsDialogItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}
