/*
 * Turns an item-based key function into an index-based one over the given list.
 */
package com.renvitro.app.ui.screens

internal class DashboardItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
