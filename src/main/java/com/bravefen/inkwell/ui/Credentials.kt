package com.bravefen.inkwell.ui

/**
 * What a login hands over: an email/password [Password], or a pre-minted [Token].
 */
sealed interface Credentials {
    /**
     * Password logins also carry a device name, while a Token carries nothing else.
     */
    data class Password(val email: String, val password: String, val deviceName: String) : Credentials
    data class Token(val token: String) : Credentials
}
