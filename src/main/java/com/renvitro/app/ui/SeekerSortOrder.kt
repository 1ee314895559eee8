/*
 * Four constant choices of ordering, carrying no data or sorting logic of their own.
 */
package com.renvitro.app.ui

enum class SeekerSortOrder {
    NEWEST,
    OLDEST,
    NAME,
    LENGTH
}
