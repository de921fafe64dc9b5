package com.bravefen.inkwell.core

/**
 * The `#tag` runs in `text`, with UTF-16 start (at the `#`, inclusive) and end (exclusive) offsets.
 */
fun `bodyTags`(`text`: kotlin.String): List<BodyTag> {
            return FfiConverterSequenceTypeBodyTag.lift(
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_func_body_tags(
        FfiConverterString.lower(`text`),_status)
}
    )
    }
