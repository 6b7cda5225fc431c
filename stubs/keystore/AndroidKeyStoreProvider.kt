/*
 * Stand-in for the device's Android Keystore providers: "AndroidKeyStore" (the KeyStore, and the RSA
 * KeyPairGenerator that takes a KeyGenParameterSpec and keeps the pair under its alias, here in
 * memory for the life of the process) and "AndroidKeyStoreBCWorkaround" (the RSA/ECB/PKCS1Padding
 * cipher, which hands on to the JDK's). The host installs them at its start, as a device has them.
 */
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.AlgorithmParameters
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.CipherSpi

object AndroidKeyStoreProvider {
    private val pairs = ConcurrentHashMap<String, KeyPair>()

    /** Adds the two providers unless this class loader's are already in place. */
    @JvmStatic
    fun install() {
        val providers = listOf(
            Services("AndroidKeyStore", mapOf("KeyStore" to "AndroidKeyStore", "KeyPairGenerator" to "RSA")) {
                if (it == "KeyStore") Store() else RsaGenerator()
            },
            Services("AndroidKeyStoreBCWorkaround", mapOf("Cipher" to "RSA/ECB/PKCS1Padding")) { JdkCipher() }
        )
        for (provider in providers) {
            if (Security.getProvider(provider.name)?.javaClass !== provider.javaClass) {
                Security.removeProvider(provider.name)
                Security.addProvider(provider)
            }
        }
    }

    private class Services(name: String, algorithms: Map<String, String>, make: (String) -> Any) :
        Provider(name, "1.0", "$name stand-in") {
        init {
            for ((type, algorithm) in algorithms) {
                putService(object : Service(this, type, algorithm, Services::class.java.name, null, null) {
                    override fun newInstance(constructorParameter: Any?): Any = make(type)
                })
            }
        }
    }

    /** The keys by alias; only the private key is handed out. */
    private class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        /**
         * Hands out the private key object with its key material, unlike a device, whose Keystore
         * private keys keep their material inside and give null from getEncoded.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = pairs[alias]?.private
        override fun engineContainsAlias(alias: String) = pairs.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = pairs.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(pairs.keys)
        override fun engineSize() = pairs.size
        override fun engineDeleteEntry(alias: String) {
            pairs.remove(alias)
        }

        // Not used by the callers.
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * No certificate is kept, so getCertificate and getCertificateChain give null here. A
         * device returns a self-signed certificate for each generated pair.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }

    /** Makes the pair the spec asks for (2048 bits unless it sets a size) and keeps it under the spec's alias. */
    private class RsaGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw IllegalArgumentException("A KeyGenParameterSpec is required")

        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
        }

        override fun generateKeyPair(): KeyPair {
            val spec = checkNotNull(spec) { "Not initialized" }
            val generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign")
            // Only the size and alias of the spec are used here. The purposes, paddings and other
            // limits it sets are not enforced, unlike on a device.
            generator.initialize(if (spec.keySize > 0) spec.keySize else 2048)
            return generator.generateKeyPair().also { pairs[spec.keystoreAlias] = it }
        }
    }

    private class JdkCipher : CipherSpi() {
        private val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE")

        override fun engineSetMode(mode: String) {}
        override fun engineSetPadding(padding: String) {}
        override fun engineGetBlockSize() = cipher.blockSize
        override fun engineGetOutputSize(inputLen: Int) = cipher.getOutputSize(inputLen)
        override fun engineGetIV(): ByteArray? = cipher.iv
        override fun engineGetParameters(): AlgorithmParameters? = cipher.parameters
        override fun engineInit(opmode: Int, key: Key, random: SecureRandom?) = cipher.init(opmode, key, random)
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameterSpec?, random: SecureRandom?) =
            cipher.init(opmode, key, params, random)
        override fun engineInit(opmode: Int, key: Key, params: AlgorithmParameters?, random: SecureRandom?) =
            cipher.init(opmode, key, params, random)
        override fun engineUpdate(input: ByteArray, offset: Int, len: Int): ByteArray? = cipher.update(input, offset, len)
        override fun engineUpdate(input: ByteArray, offset: Int, len: Int, output: ByteArray, outputOffset: Int) =
            cipher.update(input, offset, len, output, outputOffset)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int): ByteArray = cipher.doFinal(input, offset, len)
        override fun engineDoFinal(input: ByteArray?, offset: Int, len: Int, output: ByteArray, outputOffset: Int) =
            cipher.doFinal(input, offset, len, output, outputOffset)
        override fun engineWrap(key: Key): ByteArray = cipher.wrap(key)
        override fun engineUnwrap(wrapped: ByteArray, algorithm: String, type: Int): Key =
            cipher.unwrap(wrapped, algorithm, type)
    }
}
