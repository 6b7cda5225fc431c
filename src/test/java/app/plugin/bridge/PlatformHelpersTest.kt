/*
 * Checks helpers that PluginDispatcher builds through its various constructors, under Robolectric.
 * The helpers are an RSA key kept in the Android keystore, registrar discovery from a service's
 * metadata, string lookup by resource name, and a messenger client with a continuation that asks
 * again. Each test builds dispatchers straight from the application or activity. The keystore and
 * the default locale are process-wide, so a second dispatcher on the same activity sees the key
 * that the first one made.
 */
package app.plugin.bridge

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Bundle
import android.os.Messenger
import android.os.RemoteException
import com.fastchat.v2.fastchat_v2_mobile.MainActivity
import java.security.KeyFactory
import java.security.KeyStore
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.RSAPublicKeySpec
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlatformHelpersTest {
    /**
     * Empty service that gives the package manager a class name to hang test metadata on; onBind
     * returns null because no test binds it.
     */
    class Registrars : Service() {
        override fun onBind(intent: Intent?) = null
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun storageKeyIsMadeOnceAndUnwrapsWhatItsPublicKeyWrapped() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sets a non-English default locale first; the next assertion shows that building the
        // dispatcher leaves the default locale as it was.
        Locale.setDefault(Locale.GERMANY)
        val storage = PluginDispatcher(activity, 20)
        assertEquals(Locale.GERMANY, Locale.getDefault())
        // The AndroidKeyStore provider has to be loaded with a null parameter before getKey works.
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val alias = activity.packageName + ".FlutterSecureStoragePluginKey"
        val key = store.getKey(alias, null) as RSAPrivateCrtKey
        // A second dispatcher for the same alias must keep the existing entry, so the store still
        // returns the very same key object.
        PluginDispatcher(activity, 20)
        assertSame(key, store.getKey(alias, null))

        // Rebuilds the public half from the CRT private key's modulus and public exponent, since
        // only the private entry is read from the store.
        val public = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(key.modulus, key.publicExponent))
        val aes = KeyGenerator.getInstance("AES").generateKey()
        // Wraps a fresh AES key with RSA PKCS#1 v1.5 padding; unwrapKey has to undo exactly this
        // for the encoded bytes to match.
        val wrapped = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.WRAP_MODE, public) }.wrap(aes)
        assertArrayEquals(aes.encoded, storage.unwrapKey(wrapped).encoded)
    }

    @Test
    fun discoveryListsTheMarkedRegistrarsOfTheNamedService() {
        val prefix = "com.google.firebase.components:"
        val marker = "com.google.firebase.components.ComponentRegistrar"
        // Three metadata entries: only the first has both the prefix and the marker value, so only
        // it is listed, with the prefix removed to give x.FooRegistrar.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = Registrars::class.java.name
            metaData = Bundle().apply {
                putString(prefix + "x.FooRegistrar", marker)
                putString("x.BarRegistrar", marker)
                putString(prefix + "x.BazRegistrar", "other")
            }
        })
        val holder = R2.e_2(0).apply { y = Registrars::class.java }
        assertEquals(listOf("x.FooRegistrar"), PluginDispatcher(0, app, holder).discoverRegistrars().map { it.name })

        // With y set to a class that has no registered service entry, discovery gives an empty
        // list instead of throwing.
        holder.y = PlatformHelpersTest::class.java
        assertEquals(0, PluginDispatcher(0, app, holder).discoverRegistrars().size)
    }

    @Test
    fun stringResourcesComeFromTheAppsPackage() {
        val strings = PluginDispatcher(app, 0)
        // Names are looked up in the app's own package resources; an unknown name gives null
        // rather than an exception.
        assertEquals("Security", strings.getStringResource("app_name"))
        assertNull(strings.getStringResource("no_such_string"))
    }

    @Test
    fun messengerClientFollowsTheBinderAndAsksAgainForAMessenger() {
        // Only the interface descriptor differs between these binders; a descriptor that matches
        // neither known one makes the constructor throw RemoteException.
        fun binder(descriptor: String) = Binder().apply { attachInterface(null, descriptor) }
        val plain = binder("android.os.IMessenger")
        assertSame(plain, (PluginDispatcher(plain).primary as Messenger).binder)
        val compat = binder("com.google.android.gms.iid.IMessengerCompat")
        assertSame(compat, (PluginDispatcher(compat).secondary as X2.g_2).binder)
        assertThrows(RemoteException::class.java) { PluginDispatcher(binder("other")) }

        val extras = Bundle()
        val answer = Bundle()
        val client = X2.b_2 { answer }
        val rpc = PluginDispatcher(2, client, extras)
        val failed = A3.i_2().apply { setException(Exception()) }
        // A failed task and a successful one without a google.messenger entry are both returned as
        // they are.
        assertSame(failed, rpc.then(failed))
        val done = A3.i_2.forResult(Bundle())
        assertSame(done, rpc.then(done))
        // Only a result bundle that carries google.messenger makes it ask again: extras go out
        // once through the client, and the returned task holds the client's answer.
        val again = rpc.then(A3.i_2.forResult(Bundle().apply { putString("google.messenger", "m") })) as A3.i_2
        assertSame(answer, again.d())
        assertEquals(listOf(extras), client.sent)
    }
}
