package org.sol4k

import java.util.Comparator

// Adapts a Kotlin comparison function to java.util.Comparator
internal class TransactionMessageComparator(private val function: (a: Any?, b: Any?) -> Int) :
    Comparator<Any?> {
    /**
     * Ordering, including null handling, follows the wrapped function exactly.
     */
    override fun compare(o1: Any?, o2: Any?): Int {
        return function(o1, o2);
    }
}
