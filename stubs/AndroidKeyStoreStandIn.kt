/*
 * STAND-IN for Android's "AndroidKeyStore" JCA provider, which Robolectric does not have.
 *
 * On a device the app asks the system keystore for an AES key (KeyGenerator "AES" with a
 * KeyGenParameterSpec naming an alias) and later reads it back by alias (KeyStore
 * "AndroidKeyStore"). This provider does the same on the JVM: it generates real random AES keys,
 * keeps them by alias for the life of the process and, when the system property
 * `androidkeystore.file` names a file, also in that file, so keys survive between runs (as they
 * do on a device). The keys are plain SecretKeySpecs, so the JVM's own AES/GCM does the sealing.
 *
 * KeyStoreStandInPlugin registers the provider before each Robolectric test sets up the
 * application (the app opens its store, and so asks for the key, in Application.onCreate); it is
 * found through META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 * Test class path only: the app's code knows nothing of it.
 */
package com.bravefen.inkwell.stubs

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Base64
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.Properties
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "Stand-in for the Android keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    /** The process-wide key table, optionally mirrored in the file `androidkeystore.file` names. */
    internal object Keys {
        private val keys = LinkedHashMap<String, SecretKey>()

        private fun file(): File? = System.getProperty("androidkeystore.file")?.let(::File)

        @Synchronized
        fun load() {
            val file = file()?.takeIf { it.isFile } ?: return
            val props = Properties().apply { file.inputStream().use { load(it) } }
            for (alias in props.stringPropertyNames()) {
                keys.getOrPut(alias) { SecretKeySpec(Base64.getDecoder().decode(props.getProperty(alias)), "AES") }
            }
        }

        @Synchronized
        fun put(alias: String, key: SecretKey) {
            keys[alias] = key
            val file = file() ?: return
            file.parentFile?.mkdirs()
            val props = Properties()
            keys.forEach { (a, k) -> props.setProperty(a, Base64.getEncoder().encodeToString(k.encoded)) }
            file.outputStream().use { props.store(it, "AndroidKeyStore stand-in") }
        }

        @Synchronized fun get(alias: String): SecretKey? = keys[alias]
        @Synchronized fun remove(alias: String) { keys.remove(alias) }
        @Synchronized fun aliases(): List<String> = keys.keys.toList()
    }

    /** KeyStore "AndroidKeyStore": secret-key entries by alias, no passwords, no certificates. */
    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Keys.load()
        override fun engineGetKey(alias: String, password: CharArray?): Key? = Keys.get(alias)
        override fun engineContainsAlias(alias: String) = Keys.get(alias) != null
        override fun engineIsKeyEntry(alias: String) = engineContainsAlias(alias)
        override fun engineDeleteEntry(alias: String) = Keys.remove(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(Keys.aliases())
        override fun engineSize() = Keys.aliases().size
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            Keys.put(alias, SecretKeySpec(key.encoded, key.algorithm))
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException("encoded key entries")
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException("certificate entries")
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    }

    /**
     * KeyGenerator "AES": init with an android.security.keystore.KeyGenParameterSpec (read by
     * reflection: this class lives outside Robolectric's sandbox), generate stores the key under
     * the spec's alias.
     */
    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom) {
            throw IllegalStateException("the Android keystore needs a KeyGenParameterSpec")
        }

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
            if (size > 0) bits = size
            random?.let { this.random = it }
        }

        override fun engineInit(keysize: Int, random: SecureRandom) = engineInit(random)

        override fun engineGenerateKey(): SecretKey {
            val name = checkNotNull(alias) { "not initialised" }
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            Keys.put(name, key)
            return key
        }
    }
}

/** Registers [AndroidKeyStoreStandIn] before each Robolectric test creates the application. */
class KeyStoreStandInPlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
    }
}
