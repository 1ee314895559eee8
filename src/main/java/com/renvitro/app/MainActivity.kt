/*
 * Sets up the app's Compose UI. onCreate creates one ActivityResultSender for this activity and
 * provides it through LocalActivityResultSender. Inside RenvitroTheme it creates one
 * SeekerViewModel and a NavHost that routes between the dashboard, domain detail, fund and export
 * screens. Every screen gets the same view model and nav controller, so screens share state and
 * navigate by route string.
 */
package com.renvitro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.renvitro.app.ui.SeekerViewModel
import com.renvitro.app.ui.screens.DashboardScreen
import com.renvitro.app.ui.screens.DomainDetailScreen
import com.renvitro.app.ui.screens.ExportScreen
import com.renvitro.app.ui.screens.SeekerFundScreen
import com.renvitro.app.ui.theme.RenvitroTheme
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender

// Create a CompositionLocal to provide the ActivityResultSender
val LocalActivityResultSender = staticCompositionLocalOf<ActivityResultSender> {
    // There is no usable default, so reading it without a provider is an error
    throw IllegalStateException("No ActivityResultSender provided! Ensure you've wrapped your composables with CompositionLocalProvider.")
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sender is built once per onCreate, outside setContent, so recomposition never
        // creates a new one.
        val sender = ActivityResultSender(this)
        setContent {
            CompositionLocalProvider(LocalActivityResultSender provides sender) {
                RenvitroTheme {
                    // viewModel() is called outside any NavHost destination, so it is scoped to
                    // the activity and all four routes share one instance.
                    val viewModel: SeekerViewModel = viewModel()
                    val navController = rememberNavController()
                    // The start destination must match one of the route strings declared below.
                    NavHost(navController = navController, startDestination = "dashboard") {
                        composable("dashboard") { DashboardScreen(viewModel, navController) }
                        // {subdomain} is a path argument, so navigating to "domain/abc" passes
                        // "abc". A missing argument becomes an empty string through orEmpty.
                        composable("domain/{subdomain}") { entry ->
                            DomainDetailScreen(viewModel, navController, entry.arguments?.getString("subdomain").orEmpty())
                        }
                        composable("fund") { SeekerFundScreen(viewModel, navController) }
                        composable("export") { ExportScreen(viewModel, navController) }
                    }
                }
            }
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    // Greeting("Android") renders "Hello Android!".
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

/**
 * Wraps Greeting in RenvitroTheme for the app's styling; no LocalActivityResultSender
 * provider is needed, since Greeting never reads it.
 */
@Composable
fun GreetingPreview() {
    RenvitroTheme {
        Greeting("Android")
    }
}
