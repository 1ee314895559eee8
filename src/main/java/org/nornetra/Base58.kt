package org.nornetra

import java.math.BigInteger

// Base58 with the Bitcoin alphabet, the form of Solana addresses
object Base58 {
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"
    private val BASE = BigInteger.valueOf(58)

    /**
     * Each leading zero byte becomes a leading '1'.
     */
    fun encode(input: ByteArray): String {
        val out = StringBuilder()
        var value = BigInteger(1, input)
        while (value.signum() > 0) {
            val (quotient, remainder) = value.divideAndRemainder(BASE)
            out.append(ALPHABET[remainder.toInt()])
            value = quotient
        }
        repeat(input.takeWhile { it == 0.toByte() }.size) { out.append('1') }
        return out.reverse().toString()
    }
}
