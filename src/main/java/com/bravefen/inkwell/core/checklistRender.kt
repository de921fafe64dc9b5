package com.bravefen.inkwell.core

/**
 * The body line for a checklist row; checklistItems reads it back as the same text and state.
 */
fun `checklistRender`(`text`: kotlin.String, `checked`: kotlin.Boolean): kotlin.String {
            return FfiConverterString.lift(
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_func_checklist_render(
        FfiConverterString.lower(`text`),FfiConverterBoolean.lower(`checked`),_status)
}
    )
    }
