package com.bravefen.inkwell.core

// The library JNA loads: libinkwell_ffi.so unless the system property
// uniffi.component.inkwell_ffi.libraryOverride names another.
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "inkwell_ffi"
}
