/*
 * Bridges Rust calls into Kotlin TokenSeal objects stored in FfiConverterTypeTokenSeal.handleMap
 * under Long handles. Clone and free forward to the handle map's clone and remove. sealToken and
 * openToken look up the object, lift the incoming string buffer, call the Kotlin method and write
 * the optional-string result into the out buffer. The four objects are packed into one vtable, and
 * register passes it to the native library. Rust can call none of them until register has run.
 */
package com.bravefen.inkwell.core

internal object uniffiCallbackInterfaceTokenSeal {
    internal object uniffiClone: UniffiCallbackInterfaceClone {
        override fun callback(`handle`: Long,): Long {
            return FfiConverterTypeTokenSeal.handleMap.clone(`handle`)
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(`handle`: Long,) {
            FfiConverterTypeTokenSeal.handleMap.remove(`handle`)
        }
    }

    internal object sealToken: UniffiCallbackInterfaceTokenSealMethod0 {
        override fun callback(`uniffiHandle`: Long,`token`: RustBuffer.ByValue,uniffiOutReturn: RustBuffer,uniffiCallStatus: UniffiRustCallStatus,) {
            // The lookup runs before the try, so a failure to resolve the handle is not caught
            // here and is not written into the call status.
            val uniffiObj = FfiConverterTypeTokenSeal.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`sealToken`(FfiConverterString.lift(`token`),
                )
            }
            // A null result is lowered as an absent optional value, not as an error.
            val writeBlock = { writeReturn: String? ->
                uniffiOutReturn.setValue(FfiConverterOptionalString.lower(writeReturn))
            }
            
            // Any failure is reported to Rust as an unexpected error carrying the stack trace
            try {
                writeBlock(makeCall())
            } catch (e: Exception) {
                // Falls back to an empty trace if rendering the stack trace itself throws, so the
                // status is still set.
                val trace = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                // Code 2 is the value that isPanic checks, not the declared-error code 1. Only
                // Exception is caught, so an Error still propagates.
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(trace)
            }
        }
    }
    
    internal object openToken: UniffiCallbackInterfaceTokenSealMethod1 {
        override fun callback(`uniffiHandle`: Long,`sealed`: RustBuffer.ByValue,uniffiOutReturn: RustBuffer,uniffiCallStatus: UniffiRustCallStatus,) {
            // Follows the same flow as sealToken, applied to the sealed string.
            val uniffiObj = FfiConverterTypeTokenSeal.handleMap.get(uniffiHandle)
            val makeCall = { ->
                uniffiObj.`openToken`(FfiConverterString.lift(`sealed`),
                )
            }
            val writeBlock = { writeReturn: String? ->
                uniffiOutReturn.setValue(FfiConverterOptionalString.lower(writeReturn))
            }
            
            // Any failure is reported to Rust as an unexpected error carrying the stack trace
            try {
                writeBlock(makeCall())
            } catch (e: Exception) {
                val trace = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = 2
                uniffiCallStatus.error_buf = FfiConverterString.lower(trace)
            }
        }
    }
    

    // The implementation of the vtable using the UniffiVTableCallbackInterfaceTokenSeal class.
    internal var vtable = UniffiVTableCallbackInterfaceTokenSeal.UniffiByValue(
        uniffiFree,
        uniffiClone,
        sealToken,
        openToken,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        // The vtable is a property of this object, so it stays referenced for as long as the
        // object does.
        lib.uniffi_inkwell_ffi_fn_init_callback_vtable_tokenseal(vtable)
    }
}
