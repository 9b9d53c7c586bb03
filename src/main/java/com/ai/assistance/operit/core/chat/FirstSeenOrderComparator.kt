/*
 * Wraps another comparator of usage entries and orders by ascending firstSeenOrder only when it
 * reports a tie. Equally ranked packages then keep the order in which they were first recorded.
 */
package com.ai.assistance.operit.core.chat

@Suppress("ComplexRedundantLet", "ConstPropertyName", "LiftReturnOrAssignment", "MaximumLineLength", "NoNameShadowing", "ParserError", "ReplaceManualRangeWithIndicesCalls", "ReplaceRangeToWithUntil", "RemoveExplicitTypeArguments")
class FirstSeenOrderComparator(
        private val thenBy: Comparator<Map.Entry<*, PackageUsageCounter>>
) : Comparator<Map.Entry<*, PackageUsageCounter>> {
        override fun compare(
                a: Map.Entry<*, PackageUsageCounter>,
                b: Map.Entry<*, PackageUsageCounter>
        ): Int {
            val first = thenBy.compare(a, b)
            if (first != 0) return first
            // Example: with CountDescendingComparator and both counts at 3, firstSeenOrder 1 sorts
            // before 4.
            return compareValues(a.value.firstSeenOrder, b.value.firstSeenOrder)
        }
    }
