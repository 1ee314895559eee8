/*
 * Renders one grid cell from an index. It looks up the item in the list, shows it as a card, and
 * on tap navigates to a route built from the item's subdomain.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.renvitro.app.data.SeekerDomain

internal class DashboardItemContent(
    private val items: List<Any?>,
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // This cast is unchecked, so a null or non-SeekerDomain element throws ClassCastException,
        // and the index must lie within items.
        val domain = items[index] as SeekerDomain
        SeekerItemCard(
            domain = domain,
            onClick = { 
                navController.navigate("domain/${domain.subdomain}")
            }
        )
    }
}
