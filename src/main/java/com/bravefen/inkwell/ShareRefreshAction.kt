/*
 * Acts as a no-argument function bound to a BoardViewModel, where each invoke calls its refresh.
 */
package com.bravefen.inkwell

import com.bravefen.inkwell.ui.BoardViewModel

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ShareRefreshAction(viewModel: Any?) :
    FunctionReferenceImpl(0, viewModel, BoardViewModel::class.java, "refresh", "refresh()V", 0),
    Function0<Any?> {
    /**
     * The bound receiver must be a BoardViewModel, or this cast throws.
     */
    override fun invoke() = (receiver as BoardViewModel).refresh()
}
