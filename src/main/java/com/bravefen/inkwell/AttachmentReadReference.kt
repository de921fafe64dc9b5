/*
 * Acts as a one-argument function bound to an AttachmentFiles instance, handing each Uri to its
 * read method and returning the result.
 */
package com.bravefen.inkwell

import android.net.Uri

import com.bravefen.inkwell.ui.AttachmentFiles
import com.bravefen.inkwell.ui.PickedFile

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AttachmentReadReference(files: Any?) :
    FunctionReferenceImpl(1, files, AttachmentFiles::class.java, "read", "read(Landroid/net/Uri;)Lcom/bravefen/inkwell/ui/PickedFile;", 0),
    Function1<Uri, Any?> {
    /**
     * The bound receiver must be an AttachmentFiles, or this cast throws.
     */
    override fun invoke(uri: Uri) = (receiver as AttachmentFiles).read(uri)
}
