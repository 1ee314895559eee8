package com.renvitro.app.ui.screens

/**
 * Default key/content-type provider for the domain grid: always yields null.
 */
internal object DashboardNullItemKey : (Any?) -> Nothing? {
    /**
     * A null key makes the lazy grid key items by position.
     */
    override fun invoke(item: Any?): Nothing? = null
}
