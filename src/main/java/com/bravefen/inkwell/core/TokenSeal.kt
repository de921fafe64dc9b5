package com.bravefen.inkwell.core

/**
 * The app-layer token sealer — seals a token for storage and opens a sealed one again.
 * Kotlin can implement it as a callback interface.
 */
interface TokenSeal {

    /**
     * Both methods return String?, so callers must handle a null result.
     */
    fun sealToken(token: String): String?
    fun openToken(sealed: String): String?
    companion object
}
