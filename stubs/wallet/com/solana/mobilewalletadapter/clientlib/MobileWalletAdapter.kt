// Stand-in for the Mobile Wallet Adapter client library (com.solana.mobilewalletadapter.clientlib), which no
// registry here serves. A wallet app is a sign-in service, so this is a plain stand-in: it plays a wallet that
// approves every request with one account of its own (a key it makes once per process). It has only the
// members that the app calls.
package com.solana.mobilewalletadapter.clientlib

import android.net.Uri
import androidx.activity.ComponentActivity
import java.security.SecureRandom
import org.sol4k.Base58

/** The stand-in wallet's own account key. */
val standInAccountKey: ByteArray = ByteArray(32).also { SecureRandom().nextBytes(it) }

class ActivityResultSender(val activity: ComponentActivity)

class ConnectionIdentity(val identityUri: Uri, val iconUri: Uri, val identityName: String)

class Blockchain(val chain: String)

object Solana {
    val Mainnet = Blockchain("solana:mainnet")
}

class AuthorizedAccount(val publicKey: ByteArray)

class AuthorizationResult(val accounts: List<AuthorizedAccount>) {
    val publicKeyEncoded: String get() = Base58.encode(accounts.first().publicKey)
}

sealed class TransactionResult<T> {
    class Success<T>(val payload: T, val authResult: AuthorizationResult) : TransactionResult<T>()
    class Failure<T>(val message: String) : TransactionResult<T>()
}

class AdapterOperations {
    fun authorize(identityUri: Uri, iconUri: Uri, identityName: String, chain: String): AuthorizationResult =
        AuthorizationResult(listOf(AuthorizedAccount(standInAccountKey)))
}

class MobileWalletAdapter(val connectionIdentity: ConnectionIdentity) {
    var blockchain: Blockchain = Solana.Mainnet

    suspend fun connect(sender: ActivityResultSender): TransactionResult<Unit> = transact(sender) { }

    suspend fun <T> transact(
        sender: ActivityResultSender,
        block: suspend AdapterOperations.(AuthorizationResult) -> T
    ): TransactionResult<T> {
        val operations = AdapterOperations()
        val auth = operations.authorize(
            connectionIdentity.identityUri, connectionIdentity.iconUri, connectionIdentity.identityName, blockchain.chain
        )
        return TransactionResult.Success(operations.block(auth), auth)
    }
}
