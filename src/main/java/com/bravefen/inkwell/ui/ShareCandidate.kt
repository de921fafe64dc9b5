package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Member
import com.bravefen.inkwell.core.ShareGroup
import com.bravefen.inkwell.core.ShareTarget

/**
 * One row of the share picker: either a single member or a [ShareGroup].
 * Both resolve to a [ShareTarget], so the picker can mix them.
 */
data class ShareCandidate(
    val member: Member? = null,
    val group: ShareGroup? = null,
) {
    /** Identity of the row, prefixed by its kind. */
    val key: String get() = if (group != null) "g:${group.id}" else "u:${member?.id}"

    /**
     * Recomputed on every read and declared outside the constructor, so it takes no part in equals
     * or hashCode.
     */
    val target: ShareTarget get() = targetOf(member, group)
}
