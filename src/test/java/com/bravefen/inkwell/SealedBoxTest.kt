/*
 * Checks that SealedBox.seal output opens again under the same 256-bit AES key and that altered
 * input fails. Flipping one bit of the last decoded byte, or opening with a different key, throws
 * AEADBadTagException. Input cut to 12 bytes throws IllegalArgumentException.
 */
package com.bravefen.inkwell

import java.util.Base64
import javax.crypto.AEADBadTagException
import javax.crypto.KeyGenerator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SealedBoxTest {
    /**
     * A new random key per test instance, so nothing sealed in one test opens in another.
     */
    private val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    @Test
    fun sealedTokenOpensAgainAndAlteredOnesFail() {
        val sealed = SealedBox.seal(key, "device-token")
        assertEquals("device-token", SealedBox.open(key, sealed))

        val bytes = Base64.getDecoder().decode(sealed)
        bytes[bytes.size - 1] = (bytes[bytes.size - 1].toInt() xor 1).toByte()
        assertThrows(AEADBadTagException::class.java) {
            SealedBox.open(key, Base64.getEncoder().encodeToString(bytes))
        }
        // Cut to the first 12 bytes, the input is rejected with IllegalArgumentException rather
        // than a tag failure.
        val short = Base64.getEncoder().encodeToString(bytes.copyOf(12))
        assertThrows(IllegalArgumentException::class.java) { SealedBox.open(key, short) }
        val otherKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        assertThrows(AEADBadTagException::class.java) { SealedBox.open(otherKey, sealed) }
    }
}
