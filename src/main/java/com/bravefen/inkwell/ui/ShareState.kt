/*
 * Holds the sharing screen's state for one note and works out which members and groups can still
 * be offered as share targets.
 */
package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Member
import com.bravefen.inkwell.core.NoteShare
import com.bravefen.inkwell.core.ShareGroup

data class ShareState(
    val noteId: String? = null,
    val loading: Boolean = false,
    val members: List<Member> = emptyList(),
    val groups: List<ShareGroup> = emptyList(),
    val shares: List<NoteShare> = emptyList(),
    val needsServer: Boolean = false,
    val loadError: String? = null,
    val busy: Boolean = false,
    val error: String? = null,
) {
    // Members and groups flattened into one candidate list, excluding any that
    // already have a share on this note.
    val available: List<ShareCandidate>
        get() {
            // Shares without a member add nothing here, so a group share never hides a member.
            val shared = shares.mapNotNull { it.member?.id }.toSet()
            val sharedGroups = shares.mapNotNull { it.group?.id }.toSet()
            // Members are listed before groups; for example, a share for m1 with members m1 and m2
            // leaves m2 and then every unshared group.
            return members.filter { it.id !in shared }.map { ShareCandidate(member = it) } +
                groups.filter { it.id !in sharedGroups }.map { ShareCandidate(group = it) }
        }
}
