/*
 * Serializes NoteQuery as a required view string, then optional labelId and sort strings, then
 * optional NoteFacets. The facets are nested through an optional wrapper around
 * FfiConverterTypeNoteFacets. All three methods walk the fields in that order.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

object FfiConverterTypeNoteQuery : FfiConverterRustBuffer<NoteQuery> {
    override fun read(buf: ByteBuffer) =
        NoteQuery(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypeNoteFacets.read(buf),
        )

    override fun allocationSize(value: NoteQuery) =
        (
            FfiConverterString.allocationSize(value.view) +
                FfiConverterOptionalString.allocationSize(value.labelId) +
                FfiConverterOptionalString.allocationSize(value.sort) +
                FfiConverterOptionalTypeNoteFacets.allocationSize(value.facets)
        )

    override fun write(
        value: NoteQuery,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.view, buf)
        FfiConverterOptionalString.write(value.labelId, buf)
        FfiConverterOptionalString.write(value.sort, buf)
        // Written last. Whatever the optional wrapper writes for facets, whether present or
        // absent, comes after sort and must also be read back last.
        FfiConverterOptionalTypeNoteFacets.write(value.facets, buf)
    }
}
