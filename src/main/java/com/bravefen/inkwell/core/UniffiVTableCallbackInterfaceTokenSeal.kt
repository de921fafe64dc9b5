/*
 * Holds, as a JNA structure, the four function pointers that native code calls for a TokenSeal
 * callback object: free, clone, seal and open. The FieldOrder annotation fixes the native layout,
 * so it must stay in step with the constructor parameters.
 */
package com.bravefen.inkwell.core

import com.sun.jna.Structure

@Structure.FieldOrder("uniffiFree", "uniffiClone", "sealToken", "openToken")
open class UniffiVTableCallbackInterfaceTokenSeal(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var sealToken: UniffiCallbackInterfaceTokenSealMethod0? = null,
    @JvmField internal var openToken: UniffiCallbackInterfaceTokenSealMethod1? = null,
) : Structure() {
    /**
     * Copies all four pointers from another instance, replacing every current value, including
     * with nulls.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceTokenSeal) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        sealToken = other.sealToken
        openToken = other.openToken
    }

    /**
     * The by-value variant, so that the whole table, not a pointer to it, is passed across the
     * boundary.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        sealToken: UniffiCallbackInterfaceTokenSealMethod0? = null,
        openToken: UniffiCallbackInterfaceTokenSealMethod1? = null,
    ) : UniffiVTableCallbackInterfaceTokenSeal(uniffiFree, uniffiClone, sealToken, openToken), Structure.ByValue
}
