package com.bravefen.inkwell

import java.io.File
import java.nio.file.Files

/**
 * The stand-in sync/update server (`stubs/inkwell_server.py`) on a free 127.0.0.1 port with a
 * fresh state folder. [args] go on its command line (`--user EMAIL:PASSWORD:NAME`, `--token`,
 * `--group`, `--apk PATH:NAME:CODE`, `--without FEATURE`...). [close] stops it and drops its state.
 */
class StubServer(vararg args: String) : AutoCloseable {
    private val state: File = Files.createTempDirectory("inkwell-server").toFile()
    private val process: Process =
        ProcessBuilder(listOf("python3", "stubs/inkwell_server.py", "0", state.path) + args)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()

    /** `http://127.0.0.1:PORT`, read from the server's "listening on" line. */
    val url: String =
        process.inputStream.bufferedReader().readLine()?.substringAfter("listening on ", "")
            ?.takeIf { it.isNotEmpty() } ?: run { close(); error("the stand-in server did not start") }

    override fun close() {
        process.destroy()
        process.waitFor()
        state.deleteRecursively()
    }
}
