package com.bravefen.inkwell.ui

import com.bravefen.inkwell.core.Label

/**
 * Which tag-management dialog is open, and for which tag.
 */
private sealed interface TagDialog {
    data class Rename(val tag: Label) : TagDialog
    data class Colour(val tag: Label) : TagDialog
    data class Merge(val tag: Label) : TagDialog
    data class Delete(val tag: Label) : TagDialog
    /**
     * Unlike the other cases, ConfirmMerge also carries the merge target and a name.
     */
    data class ConfirmMerge(val tag: Label, val into: Label, val name: String) : TagDialog
}
