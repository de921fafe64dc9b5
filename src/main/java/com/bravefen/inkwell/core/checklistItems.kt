package com.bravefen.inkwell.core

/**
 * One BodyItem per checklist line of `body`, in order.
 */
fun `checklistItems`(`body`: kotlin.String): List<BodyItem> {
            return FfiConverterSequenceTypeBodyItem.lift(
    uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler) { _status ->
    UniffiLib.uniffi_inkwell_ffi_fn_func_checklist_items(
        FfiConverterString.lower(`body`),_status)
}
    )
    }
