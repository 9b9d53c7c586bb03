/*
 * Orders package-usage map entries by count, highest first, and ignores the keys. Equal counts
 * compare as 0, so a wrapping comparator can break the tie.
 */
package com.ai.assistance.operit.core.chat

@Suppress("ComplexRedundantLet", "ConstPropertyName", "LiftReturnOrAssignment", "MaximumLineLength", "NoNameShadowing", "ParserError", "ReplaceManualRangeWithIndicesCalls", "ReplaceRangeToWithUntil", "RemoveExplicitTypeArguments")
class CountDescendingComparator : Comparator<Map.Entry<*, PackageUsageCounter>> {
        override fun compare(
                a: Map.Entry<*, PackageUsageCounter>,
                b: Map.Entry<*, PackageUsageCounter>
        ): Int {
            // The arguments are swapped, so counts 5 and 2 give a negative result and the entry
            // with 5 sorts first.
            return compareValues(b.value.count, a.value.count)
        }
    }
