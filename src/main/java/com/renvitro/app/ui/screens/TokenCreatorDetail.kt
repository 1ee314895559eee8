/*
 * Shows one creator entry in a column, with two link callbacks that open external pages through
 * the given UriHandler.
 */
package com.renvitro.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.UriHandler

@Composable
internal fun ColumnScope.TokenCreatorDetail(uriHandler: UriHandler) {
    // All values are fixed literals, and the UriHandler is used only inside the two lambdas, not
    // during composition.
    CreatorItem(
        name = "@example_creator", 
        type = "Token Creator", 
        mintAddress = "Exam...1111", 
        fees = "0.0% fees", 
        onOpenTwitter = { 
            uriHandler.openUri("https://twitter.com/example_creator") 
        }, 
        onOpenSolscan = { 
            uriHandler.openUri("https://solscan.io/account/ExampLeCreatorWa11etAddress1111111111111111") 
        }
    )
}
