package com.bravefen.inkwell.core

/**
 * The people and groups a note can be shared with.
 */
data class Directory(
    var `members`: List<Member>,
    var `groups`: List<ShareGroup>,
) {
    companion object
}
