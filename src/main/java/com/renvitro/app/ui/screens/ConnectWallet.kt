/*
 * Opens a Mobile Wallet Adapter session, authorizes on Solana mainnet and stores the first
 * account's public key as a Base58 string, then fetches that address's tracker balance through
 * HeliusService. All results reach the UI through the passed MutableState holders, and any
 * exception becomes a short error message.
 */
package com.renvitro.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.renvitro.app.network.HeliusService
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import org.sol4k.Base58

/**
 * Connect user wallet via Mobile Wallet Adapter
 */
private suspend fun connectWallet(
    walletAdapter: MobileWalletAdapter,
    activityResultSender: ActivityResultSender,
    walletAddress: MutableState<String?>,
    isCheckingBalance: MutableState<Boolean>,
    trackerBalance: MutableState<Long?>,
    errorMessage: MutableState<String?>,
    isConnecting: MutableState<Boolean>
) {
    try {
        walletAdapter.transact(activityResultSender) { _ ->
            val authResponse = authorize(
                Uri.parse("https://domain-ledger.example"),
                Uri.parse("favicon.ico"),
                "Domain Ledger",
                "solana:mainnet"
            )
            
            // An authorization with no accounts throws here, which ends the transaction and is
            // handled by the catch below.
            val account = authResponse.accounts.firstOrNull()
                ?: throw IllegalStateException("No accounts")
            
            walletAddress.value = Base58.encode(account.publicKey)
        }
        
        // Check tracker balance after connection
        val wallet = walletAddress.value ?: return
        isCheckingBalance.value = true
        val balance = HeliusService.getTrackerBalance(wallet)
        trackerBalance.value = balance
        isCheckingBalance.value = false
    } catch (e: Exception) {
        // The message is cut to 50 characters, and a null message appears as the text "null".
        errorMessage.value = "Connection failed: ${e.message?.take(50)}"
    } finally {
        // This runs on every path, including the early return when no address was stored.
        isConnecting.value = false
    }
}
