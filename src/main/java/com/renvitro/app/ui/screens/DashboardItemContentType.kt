/*
 * Turns a per-item content-type function into an index-based one by looking each index up in the
 * list.
 */
package com.renvitro.app.ui.screens

internal class DashboardItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
