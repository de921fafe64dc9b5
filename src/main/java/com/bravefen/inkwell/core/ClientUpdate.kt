package com.bravefen.inkwell.core

/**
 * A client update on offer: its version name, its integer version code and
 * the size of its APK.
 */
data class ClientUpdate(
    /** The latest version string. */
    var version: String,
    /** The integer build number. */
    var versionCode: Long,
    /** The APK size in bytes. */
    var size: Long,
) {
    /**
     * Empty companion, so extension members can be declared on ClientUpdate.Companion.
     */
    companion object
}
