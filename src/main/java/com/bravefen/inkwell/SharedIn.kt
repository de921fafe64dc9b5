package com.bravefen.inkwell

import android.net.Uri

/** What arrived from another app's share sheet. */
data class SharedIn(val text: String?, val files: List<Uri>)
