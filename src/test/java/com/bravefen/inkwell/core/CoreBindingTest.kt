/*
 * Loads the native core through its Kotlin binding, on a temporary folder per test. seal is a
 * TokenSeal that hands tokens back unchanged, enough for tests that never link. One test renders
 * and parses a checklist line, then creates a note and lists it back. The other checks that a core
 * failure reaches Kotlin as CoreException.Store with a message.
 */
package com.bravefen.inkwell.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The binding loads the real native core (contract version and checksums are checked on load). */
class CoreBindingTest {
    @get:Rule val dir = TemporaryFolder()

    /**
     * Returns its input in both directions, so sealing never fails and no key is needed.
     */
    private val seal = object : TokenSeal {
        override fun sealToken(token: String): String? = token
        override fun openToken(sealed: String): String? = sealed
    }

    @Test fun loadsTheNativeCoreAndRoundTrips() {
        // Parsing what checklistRender makes of ("x", true) must give back the single BodyItem(0u,
        // "x", true).
        assertEquals(listOf(BodyItem(0u, "x", true)), checklistItems(checklistRender("x", true)))
        Inkwell(dir.root.path, seal).use { core ->
            val note = core.createNote(NoteDraft("hello", null))
            val listed = core.listNotes(NoteQuery("notes", null, null, null))
            assertEquals(listOf(note.id), listed.map { it.id })
            assertEquals("hello", listed.single().body)
        }
    }

    @Test fun aCoreErrorReachesKotlinWithItsMessage() {
        Inkwell(dir.root.path, seal).use { core ->
            try {
                // An unknown id makes the core fail; fail() guards against it returning normally.
                core.getNote("no-such-note")
                fail("getNote of an unknown id returned")
            } catch (e: CoreException.Store) {
                assertTrue(e.message.orEmpty().isNotBlank())
            }
        }
    }
}
