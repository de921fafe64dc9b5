package com.bravefen.inkwell.core

data class Attachment(
    /** Attachment identifier. */
    var id: String,
    /** Download path. */
    var url: String,
    /** Original filename; null if unknown. */
    var filename: String?,
    /** MIME type. */
    var mime: String,
    /** Byte size; null if not known. */
    var size: Long?,
    /** SHA-256 of the file bytes; null if not known. */
    var sha256: String?,
    var uploadError: String?,
) {
    /**
     * Empty companion, so extension members can be declared on Attachment.Companion.
     */
    companion object
}
