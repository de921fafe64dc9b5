package com.bravefen.inkwell.core

// Uses java.lang.ref.Cleaner where the runtime has it (the JVM, Android API 33+), and JNA's
// Cleaner otherwise.
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // If java.lang.ref.Cleaner is there, use it…
        java.lang.Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        // … otherwise, fallback to the JNA cleaner.
        UniffiJnaCleaner()
    }
