package com.bravefen.inkwell.core

/**
 * The core's error. Each variant carries only the message, which is shown to the user as is.
 */
sealed class CoreException(message: String): kotlin.Exception(message) {

        class NotLinked(message: String) : CoreException(message)

        class Store(message: String) : CoreException(message)

        class Network(message: String) : CoreException(message)


    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<CoreException> {
        override fun lift(error_buf: RustBuffer.ByValue): CoreException = FfiConverterTypeCoreError.lift(error_buf)
    }
}
