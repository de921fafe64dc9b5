/*
 * Mutable link preview record; only id and url are never null.
 */
package com.bravefen.inkwell.core

data class LinkPreview(
    var id: String,
    var url: String,
    var title: String?,
    var description: String?,
    var imageUrl: String?,
    var siteName: String?
)

{
    companion object
}
