/*
 * Encodes and decodes lists of link previews as an Int count followed by the previews in order,
 * each through FfiConverterTypeLinkPreview.
 */
package com.bravefen.inkwell.core

import java.nio.ByteBuffer

@Suppress("UNCHECKED_CAST")
public object FfiConverterSequenceTypeLinkPreview: FfiConverterRustBuffer<List<LinkPreview>> {
    override fun read(buf: ByteBuffer): List<LinkPreview> {
        val len = buf.getInt()
        // Elements are read one after another from the buffer's current position, so the list
        // keeps the written order.
        return List<LinkPreview>(len) {
            FfiConverterTypeLinkPreview.read(buf)
        }
    }

    override fun allocationSize(value: List<LinkPreview>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeLinkPreview.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<LinkPreview>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeLinkPreview.write(it, buf)
        }
    }
}
