package com.bravefen.inkwell.core

/** A composed note body with optional checklist items. */
data class NoteDraft(var body: String, var items: List<String>?) {
    /**
     * Empty; it gives extensions a NoteDraft-level receiver without an instance.
     */
    companion object
}
