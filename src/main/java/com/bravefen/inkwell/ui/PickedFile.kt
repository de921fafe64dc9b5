package com.bravefen.inkwell.ui

/**
 * A picked file: either its name, MIME type and bytes, or a refusal with a
 * reason.
 */
sealed interface PickedFile {
    class Ready(val name: String, val mime: String, val bytes: ByteArray) : PickedFile
    data class Refused(val reason: String) : PickedFile
}
