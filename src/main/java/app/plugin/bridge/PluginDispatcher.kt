/*
 * Bundles many unrelated helpers into one class. The integer kind, fixed by the constructor,
 * decides what the two untyped slots primary and secondary hold, and which branch of the shared
 * interface methods runs. Every method casts these slots to the types it expects, so calling a
 * method on an instance built for another kind fails with a ClassCastException. Constructors
 * either allocate containers such as maps, queues and sparse arrays, or store the collaborators
 * passed in; the keystore kind also creates an RSA key pair the first time. Input arrives as key
 * events, method calls, stream listens and flow collection, is reshaped into maps or tasks, and is
 * handed on to the stored collaborators.
 */
package app.plugin.bridge

import B.D0_2

import W0.p_2
import W0.s_2

import a1.g0

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.os.RemoteException
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseIntArray
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MotionEvent

import c6.L_2

import com.fastchat.v2.fastchat_v2_mobile.R

import com.google.android.gms.common.api.Status
import com.google.mlkit.nl.translate.internal.TranslateJni

import dev.fluttercommunity.plus.share.SharePlusPendingIntent

import java.lang.annotation.Annotation
import java.lang.reflect.Constructor
import java.math.BigInteger
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.spec.AlgorithmParameterSpec
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Objects
import java.util.PriorityQueue
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import m.k1_2
import m.v1_2

import m0.J_2

import p3.Z5_2
import p3.q7_2

import s3.H5_2
import s3.K7_2
import s3.e8
import s3.g8
import s3.v5
import s3.w8
import s3.x8

/**
 * Multi-purpose helper whose behaviour is chosen by [kind].
 */
open class PluginDispatcher : i1.ExtractorOutput, A3.Continuation, n6.MethodCallHandler, n6.StreamHandler, A3.OnCompleteListener, c6.Responder, h2.h_2, Flow<Any?> {

    /**
     * Set once in a constructor and never changed. It selects the branch taken in onCancel,
     * onListen, onMethodCall, collect, toString and the kind-only constructor.
     */
    @JvmField
    val kind: Int

    /**
     * Untyped slot whose real type depends on kind. For example, it is an ArrayList of
     * "name=value" strings for kind 14 and a LongSparseArray of events for kind 18.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second untyped slot, also typed by kind. For some kinds it is replaced later, for example by
     * onListen, or lazily by addAnnotation.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Turns a key event into a map and sends it with a reply wrapped around callback. Only down
     * and up actions are sent; any other action answers false at once and sends nothing.
     */
    override fun handleEvent(event: KeyEvent, callback: D0.o_2) {
        val action = event.action
        if (action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            callback.f(false)
            return
        }

        // The secondary helper comes from the owner constructor and is applied to the unicode
        // char. The string form of its result fills the character entry; a key with no character
        // (a null result) sends no character entry.
        val character = (secondary as H0.n_2).a(event.unicodeChar)

        // Down maps to 0 and up maps to 1. The type entry below turns these into "keydown" and
        // "keyup".
        val keyUp = if (action == KeyEvent.ACTION_DOWN) 0 else 1
        val owner = primary as k1_2
        val reply = P.n_2(25, callback)
        val channel = owner.y as e8
        val map = HashMap<String, Any?>()
        map["type"] = if (keyUp != 0) "keyup" else "keydown"
        map["keymap"] = "android"
        map["flags"] = event.flags
        // plainCodePoint is the code point with no meta state applied, while codePoint uses the
        // event's own meta state. For example, Shift+a gives 97 here and 65 in codePoint.
        map["plainCodePoint"] = event.getUnicodeChar(0)
        map["codePoint"] = event.unicodeChar
        map["keyCode"] = event.keyCode
        map["scanCode"] = event.scanCode
        map["metaState"] = event.metaState
        if (character != null) map["character"] = character.toString()
        map["source"] = event.source
        map["deviceId"] = event.deviceId
        map["repeatCount"] = event.repeatCount
        channel.w(map, io.sentry.flutter.SwitchingCallback(5, reply))
    }

    /**
     * Appends a "name=value" entry to the primary list that toString prints for kind 14. A null
     * value is written as "null", because Kotlin's toString on a nullable receiver returns that
     * text.
     */
    fun addParam(value: Any?, name: String) {
        val entry = name + "=" + value.toString()
        (primary as ArrayList<String>).add(entry)
    }

    /**
     * Pairs the primary string with a snapshot of the annotation map. The map is copied before
     * being wrapped as unmodifiable, so later addAnnotation calls leave the result unchanged. If
     * no annotation was ever added, the result holds the empty map.
     */
    fun buildRequestMap(): e4.c_2 {
        return e4.c_2(
            primary as String, if (secondary == null) Collections.EMPTY_MAP else Collections.unmodifiableMap(
                HashMap(secondary as HashMap<Any?, Any?>)
            )
        )
    }

    /**
     * Derives the keystore alias from the package name, so "com.example.app" gives
     * "com.example.app.FlutterSecureStoragePluginKey". The kind 20 constructor stores it in
     * primary, and unwrapKey reads it from there.
     */
    fun getStorageKeyAlias(): String {
        return (secondary as Context).packageName + ".FlutterSecureStoragePluginKey"
    }

    /**
     * Reads the metadata of the service whose class is held by the holder and collects registrar
     * class names from it. A missing package manager, missing service info or unknown package is
     * only logged, and the method then returns an empty list instead of throwing.
     */
    fun discoverRegistrars(): ArrayList<a4.d_2> {
        val list = ArrayList<a4.d_2>()
        val holder = secondary as R2.e_2
        val context = primary as Context
        val serviceClass = holder.y as Class<*>

        var bundle: BaseBundle? = null
        try {
            val packageManager = context.packageManager
            if (packageManager == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.")
            } else {
                val serviceInfo = packageManager.getServiceInfo(
                    ComponentName(
                        context,
                        serviceClass
                    ), PackageManager.GET_META_DATA
                )
                if (serviceInfo == null) {
                    Log.w("ComponentDiscovery", serviceClass.toString() + " has no service info.")
                } else {
                    bundle = serviceInfo.metaData
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w("ComponentDiscovery", "Application info not found.")
        }

        val names: MutableList<String?>
        if (bundle == null) {
            Log.w(
                "ComponentDiscovery",
                "Could not retrieve metadata, returning empty list of registrars."
            )
            // The empty list is only iterated below, never added to.
            names = Collections.emptyList<String?>() as MutableList<String?>
        } else {
            names = ArrayList<String?>()
            for (key in bundle.keySet()) {
                // A key counts only when its value equals the registrar marker and the key starts
                // with the prefix. A key made of the prefix followed by x.y.FooRegistrar yields
                // x.y.FooRegistrar.
                if ("com.google.firebase.components.ComponentRegistrar" == bundle.get(key) && key.startsWith(
                        "com.google.firebase.components:"
                    )
                ) {
                    // 31 is the length of the prefix tested above, so the substring removes
                    // exactly that prefix.
                    names.add(key.substring(31))
                }
            }
        }

        for (name in names) {
            // Names keep the iteration order of the bundle's key set, which the Bundle API does
            // not define.
            list.add(a4.d_2(0, name))
        }
        return list
    }

    /**
     * Always null, so unwrapKey initialises its cipher without extra parameters.
     */
    val cipherSpec: AlgorithmParameterSpec? get() = null


    /**
     * Finds the constructor under the AtomicBoolean lock, then builds the instance outside the
     * lock. After one ClassNotFoundException the flag stays true, so every later call skips the
     * lookup and returns null. Any other lookup failure becomes a RuntimeException.
     */
    fun createExtractor(vararg args: Any?): i1.p_2? {
        val lock = secondary as AtomicBoolean
        var constructor: Constructor<*>? = null
        synchronized(lock) {
            if (!(secondary as AtomicBoolean).get()) {
                try {
                    constructor = (primary as com.it_nomads.fluttersecurestorage.ciphers.d_2).f()
                } catch (e: ClassNotFoundException) {
                    (secondary as AtomicBoolean).set(true)
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            }
        }
        if (constructor == null) {
            return null
        }
        try {
            // The arguments are passed to the constructor unchanged. A mismatch, or a failure
            // inside the constructor, comes back as an IllegalStateException.
            return constructor!!.newInstance(*args) as i1.p_2
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    override fun seekMap(seekMap: i1.SeekMap) {

    }

    /**
     * Uses a fixed transformation and provider name; the method throws NoSuchProviderException if
     * that provider is not registered. The key spec built below uses the same ECB mode and PKCS1
     * padding.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class, NoSuchPaddingException::class)
    fun createRsaCipher(): Cipher {
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround")
    }

    /**
     * A failed task is passed through unchanged. A successful task whose result bundle contains
     * "google.messenger" leads to a new request through the client with the stored extras. Any
     * other result, including a null bundle, returns the original task.
     */
    override fun then(task: A3.i_2): Any? {
        val client = primary as X2.b_2
        val extras = secondary as Bundle
        if (!task.f()) {
            return task
        }
        val result = task.d() as Bundle?
        return if (result == null || !result.containsKey("google.messenger")) {
            task
        } else client.a(extras).m(
            X2.h_2.X,
            X2.d_2.Y
        )
    }

    fun getStringResource(name: String): String? {
        val packageName = secondary as String
        val resources = primary as Resources
        val identifier = resources.getIdentifier(name, "string", packageName)
        // getIdentifier returns 0 when no string resource has that name. Returning null here
        // avoids the exception that getString would throw.
        if (identifier == 0) {
            return null
        }
        return resources.getString(identifier)
    }

    /**
     * The certificate subject is "CN=" followed by the alias, the serial number is 1, and the
     * validity runs from notBefore to notAfter. The digest, block mode and padding match the
     * transformation used by createRsaCipher.
     */
    fun buildKeySpec(notBefore: Calendar, notAfter: Calendar): KeyGenParameterSpec {
        val alias = primary as String
        return KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setCertificateSubject(X500Principal("CN=" + alias))
            .setDigests("SHA-256").setBlockModes("ECB").setEncryptionPaddings("PKCS1Padding")
            .setCertificateSerialNumber(BigInteger.valueOf(1)).setCertificateNotBefore(
                notBefore.time
            ).setCertificateNotAfter(notAfter.time).build()
    }

    /**
     * The wrapped callback hears about the destroy first; the delegate's own state is torn down
     * after that. Any pending r0 callback is removed from the decor view, and any stored s0 gets b
     * called on it before a new value from J_2.a replaces it. Only one s0 is kept at a time.
     */
    fun onActionModeDestroy(mode: k.a_2) {
        val wrapper = primary as e8
        (wrapper.x as ActionMode.Callback).onDestroyActionMode(wrapper.h(mode))

        val delegate = secondary as i.s_2
        if (delegate.q0 != null) {
            delegate.h0.decorView.removeCallbacks(delegate.r0)
        }
        if (delegate.p0 != null) {
            val previous = delegate.s0
            if (previous != null) {
                previous.b()
            }
            val animator = J_2.a(delegate.p0)
            animator.a(0.0f)
            delegate.s0 = animator
            animator.d(i.k_2(2, this))
        }
        delegate.o0 = null
        val contentView = delegate.v0
        // Insets are requested again on the content view before y is called on the delegate.
        contentView.requestApplyInsets()
        delegate.y()
    }

    /**
     * Requests insets, then forwards the prepare call using wrapped versions of the mode and menu.
     */
    fun onActionModePrepare(mode: k.a_2, menu: Menu): Boolean {
        val contentView = (secondary as i.s_2).v0
        contentView.requestApplyInsets()

        val wrapper = primary as e8
        val callback = wrapper.x as ActionMode.Callback
        val wrappedMode = wrapper.h(mode)
        val menus = wrapper.Y as W.l_2
        // Menu wrappers are cached in Y, keyed by the raw menu. The first prepare for a menu
        // creates a wrapper, and later prepares reuse that same wrapper.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = l.D_2(wrapper.y as Context, menu as l.n_2)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu)
    }

    /**
     * Kind 5 drops the event sink it keeps in primary. Every other kind drops the sink kept in
     * secondary.
     */
    override fun onCancel(arguments: Any?) {
        when (kind) {
            5 -> {
                primary = null
            }

            else -> secondary = null
        }
    }

    /**
     * Kind 5 stores the sink in primary. Other kinds first replay every buffered map in order,
     * then clear the buffer, then keep the sink in secondary.
     */
    override fun onListen(arguments: Any?, events: n6.EventSink) {
        when (kind) {
            5 -> {
                primary = events
            }

            else -> {
                val queued = primary as ArrayList<Map<*, *>>
                for (map in queued) {
                    events.success(map)
                }
                queued.clear()
                secondary = events
            }
        }
    }


    /**
     * Kind 4 handles share requests. Every other kind serves the language translator methods,
     * using a map of translators keyed by id.
     */
    override fun onMethodCall(call: n6.MethodCall, result: n6.Result) {
        when (kind) {
            4 -> {
                val manager = secondary as X5.b_2
                val arguments = call.arguments
                if (arguments !is Map<*, *>) {
                    throw IllegalArgumentException("Map arguments expected")
                }
                val available = manager.y
                // If no share is pending, compareAndSet claims the slot. Otherwise any earlier
                // stored result is answered with the unavailable string before it is replaced. In
                // both cases the flag ends as false and the new result is stored.
                if (available.compareAndSet(true, false)) {
                    SharePlusPendingIntent.a = ""
                    available.set(false)
                    manager.x = result
                } else {
                    val pending = manager.x
                    pending?.success("dev.fluttercommunity.plus/share/unavailable")
                    SharePlusPendingIntent.a = ""
                    available.set(false)
                    manager.x = result
                }
                try {
                    // Only the "share" method is forwarded; any other method name is answered as
                    // not implemented.
                    if (call.method == "share") {
                        val share = primary as A5.g_2
                        share.u(arguments)
                    } else {
                        result.notImplemented()
                    }
                } catch (e: Throwable) {
                    // On failure the flag goes back to true and the stored result is cleared, so
                    // the next call takes the first branch of the compareAndSet check.
                    manager.y.set(true)
                    manager.x = null
                    val message = e.message
                    result.error("Share failed", message, e)
                }
                return
            }

            else -> {
                // Translators are created lazily by the start method, cached under the id the
                // caller supplies, and removed again by the close method.
                val translators = primary as LinkedHashMap<String, Any?>
                val method = call.method
                if (method != null) {
                    when (method) {
                        "nlp#closeLanguageTranslator" -> {
                            // A close request with a missing or unknown id still succeeds,
                            // answering null.
                            val id = call.argument<String>("id")
                            if (id != null) {
                                val translator = translators.remove(id) as O4.c_2?
                                if (translator != null) {
                                    (translator as P4.b_2).close()
                                }
                            }
                            result.success(null)
                            return
                        }

                        "nlp#manageLanguageModelModels" -> {
                            // The name comes from toString, so a missing "model" argument turns
                            // into the text "null".
                            val modelName = call.argument<Any?>("model").toString()
                            val model = O4.b_2(modelName)
                            val modelManager = secondary as R2.e_2
                            // A missing task is answered as not implemented. Download, delete and
                            // check each pass the model together with their own reply handler to
                            // r.
                            val task = call.argument<String>("task")
                            if (task == null) result.notImplemented()

                            else when (task) {
                                "download" -> {
                                    val wifi = call.argument<Boolean>("wifi")
                                    val conditions = if (wifi ?: false) I4.b_2(true) else I4.b_2(false)
                                    modelManager.r(model, e8(result, modelManager, model, conditions))

                                    return
                                }

                                "delete" -> {
                                    modelManager.r(model, R0.r(result, modelManager, model, 4))

                                    return
                                }

                                "check" -> {
                                    modelManager.r(
                                        model,
                                        T0.w_2(
                                            result
                                        )
                                    )
                                    return
                                }

                                else -> result.notImplemented()
                            }
                            return
                        }


                        "nlp#startLanguageTranslator" -> {
                            // Each required argument makes the method return early when it is
                            // absent. Source and target are read only when the id has no cached
                            // translator yet.
                            val text = call.argument<String>("text") ?: return
                            val id = call.argument<String>("id") ?: return
                            var translator = translators[id]
                            if (translator == null) {
                                val source = call.argument<String>("source") ?: return
                                val target = call.argument<String>("target") ?: return
                                val options = O4.d_2(source, target)

                                val factory = J4.h_2.c().a(P4.a_2::class.java) as P4.a_2
                                val loggerSource = factory.c
                                val optionsHolder = O0.t_2()
                                optionsHolder.b = source
                                optionsHolder.c = target
                                val loggerOptions = K7_2(optionsHolder)
                                val sourcePart = loggerSource.a
                                val configPart = loggerSource.b
                                val logger = D0_2(sourcePart, configPart, loggerOptions, 25)
                                val jni = factory.b.d(options) as TranslateJni
                                val executor = factory.e.a.get() as Executor
                                val downloadPart = factory.f
                                val lifecyclePart = factory.a
                                val created = P4.b_2(options, lifecyclePart, jni, logger, executor, downloadPart)

                                val guard = factory.g
                                val statsHolder = factory.d
                                val closeAction = A3.n_2(6, created)
                                val guardContext = guard.a
                                val reference = q7_2.b()
                                created.j0 = J4.c_2(created, guardContext, closeAction, reference)

                                ((created.X.get() as TranslateJni).b as AtomicInteger).incrementAndGet()
                                val createLogger = created.Y
                                val event = s3.C_2()
                                val details = v5(event)
                                val record = v1_2(0)
                                record.y = createLogger.Y as K7_2
                                record.x = details
                                // The creation event is logged with logger options that carry the
                                // source and target languages.
                                createLogger.K(record, H5_2.ON_DEVICE_TRANSLATOR_CREATE)
                                val stats = statsHolder.a
                                val period = x8.k
                                // The current time is captured and a stopwatch is started before
                                // the statistics job runs. The job is submitted to the statistics
                                // executor, and the completion listener runs on that same
                                // executor.
                                val currentTimeMillis = System.currentTimeMillis()
                                val date = Date(currentTimeMillis)
                                val stopwatch = g8()
                                stopwatch.e()
                                val completion = A3.j()
                                val job = w8(stats, date, period, stopwatch, completion)
                                val statsExecutor = stats.b
                                statsExecutor.execute(job)
                                val listener = k1_2(23, stats)
                                completion.a.m(statsExecutor, listener)

                                // The translator is cached under its id. Later start calls with
                                // that id reuse it and ignore any new source or target.
                                translators[id] = created
                                translator = created
                            }
                            val translatorBase = translator as O4.c_2
                            val onDevice = translatorBase as P4.b_2
                            val instance = J4.q_2.INSTANCE
                            val action = A.f_2(24, onDevice)
                            // The translation work is chained on the translator's task. The
                            // success listener wraps a handler built from the translator, the text
                            // and the reply; failures go to the reply through a separate listener.
                            val task = onDevice.h0.k(instance, action)
                            val handler = a5.b_2(translatorBase, text, result, 0)
                            val successListener = P.n_2(23, handler)
                            task.b(A3.k_2.a, successListener)
                            task.i(Y4.b_2(result, 4))
                            return
                        }
                    }
                }
                result.notImplemented()
                return
            }
        }
    }


    /**
     * Resets a to false and b to null on the state object before passing value on to secondary.
     */
    fun clearState(value: String) {
        val state = primary as D0.o_2
        state.a = false
        state.b = null
        (secondary as R2.e_2).u(value)
    }

    /**
     * The primary map holds events by id, and secondary is a min-heap of pending ids. Ids lower
     * than the requested one are dropped together with their events. For example, with pending ids
     * {3, 5, 8}, a request for 5 discards event 3, returns event 5 and leaves 8 pending.
     */
    fun takeEvent(pointer: L_2): MotionEvent? {
        val id = pointer.a
        val events = primary as LongSparseArray<MotionEvent>
        val pending = secondary as PriorityQueue<Long>
        while (!pending.isEmpty()) {
            val peek = pending.peek() as Long
            if (peek >= id) {
                break
            }
            events.remove(pending.poll() as Long)
        }
        // If the id is not in the heap, nothing is polled. The lookup below then returns null
        // unless the map still holds that id.
        if (!pending.isEmpty() && pending.peek() == id) {
            pending.poll()
        }
        val event = events[id] as MotionEvent?
        events.remove(id)
        return event
    }


    fun postOnMain(map: Map<*, *>) {
        // Posting to the main looper makes the runnable run on the main thread, whatever thread
        // called this method.
        Handler(Looper.getMainLooper()).post(P.b_2(14, this, map))
    }

    override fun endTracks() {
        val source = secondary as s_2
        // Hands the work to y on the source instead of running it on the calling thread.
        source.y.post(p_2(source, 0))
    }

    /**
     * Expects secondary to be another dispatcher whose secondary is a map; the constructor that
     * takes a client sets up a kind 22 instance this way. The completion key in primary is removed
     * from that map.
     */
    override fun onComplete(task: A3.i_2) {
        ((secondary as PluginDispatcher).secondary as MutableMap<Any?, Any?>).remove(primary as A3.j)
    }

    /**
     * Each kind collects in its own way: kind 26 retries, kind 25 runs an action before collecting
     * upstream, and the rest combine several flows.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            26 -> {
                // The attempt counter starts at 0 and is passed to the predicate. For example, two
                // failures followed by a success call the predicate with 0, then 1, and the loop
                // then returns.
                var attempt = 0L

                while (true) {
                    // The failure comes back as a returned value, not as a thrown exception. A
                    // null value means collection finished normally.
                    val cause = h7.v_2.b(primary as Flow<Any?>, collector) as Throwable?
                    if (cause != null) {
                        val predicate = secondary as B2.p_2
                        val retry = (predicate as suspend (FlowCollector<Any?>, Throwable, Long) -> Boolean)
                            .invoke(collector, cause, attempt)
                        if (retry) {
                            attempt++
                        } else {
                            // Once the predicate declines, the original cause is rethrown and no
                            // further attempts are made.
                            throw cause
                        }
                    } else {
                        return
                    }

                }

            }

            25 -> {
                // The action sees a wrapping collector built with the current coroutine context.
                // Upstream values go directly to the original collector only after the action has
                // finished.
                val safeCollector = i7.q_2(collector, coroutineContext)
                try {
                    val action = primary as L6.j
                    (action as suspend (i7.q_2) -> Any?).invoke(safeCollector)
                } finally {
                    // Runs in finally, so the intercepted continuation is released even when the
                    // action throws.
                    safeCollector.releaseIntercepted()
                }
                (secondary as Flow<Any?>).collect(collector)
            }

            else -> {
                val flows = primary as Array<Flow<Any?>>
                val factory = secondary as F2.k_2
                // The flows are combined using the array factory built from secondary; the block
                // writes into the given collector.
                val arrayFactory = h7.q_2(null, factory)
                val block = i7.k_2(flows, arrayFactory, collector, null)

                return suspendCoroutineUninterceptedOrReturn { continuation ->
                    val scope = i7.m_2(continuation, continuation.context)
                    val outcome = Z5_2.a(scope, true, scope, block)
                    // Passes suspension through as COROUTINE_SUSPENDED; if the block finished
                    // without suspending, Unit is returned instead.
                    if (outcome === COROUTINE_SUSPENDED) outcome else Unit
                }
            }
        }
    }

    /**
     * Kind 14 prints the simple class name of secondary followed by the parameter list. For
     * example, class Foo with ["x=1", "y=2"] gives "Foo{x=1, y=2}", and an empty list gives
     * "Foo{}". A null secondary throws at the !!.
     */
    override fun toString(): String {
        return when (kind) {
            14 -> {
                val sb = StringBuilder(100)
                sb.append(
                    secondary!!::class.java.simpleName
                )
                sb.append('{')
                val params = primary as ArrayList<String>
                val size = params.size
                for (index in 0..<size) {
                    sb.append(params[index])
                    if (index < size - 1) {
                        sb.append(", ")
                    }
                }
                sb.append('}').toString()
            }

            else -> super.toString()
        }
    }

    /**
     * Changes the JVM default locale and updates the resources' configuration object in place. The
     * context returned by createConfigurationContext is not kept.
     */
    fun applyLocale(locale: Locale) {
        Locale.setDefault(locale)
        val context = secondary as Context
        val resources = context.resources

        val configuration = resources.configuration

        configuration.setLocale(locale)
        context.createConfigurationContext(configuration)
    }

    /**
     * Returns the same output for every id and type.
     */
    override fun track(id: Int, type: Int): i1.TrackOutput {
        return primary as g0
    }

    /**
     * primary holds track types and secondary holds outputs at matching positions, and the first
     * matching index wins. For example, with types [1, 2], type 2 returns outputs[1]. When no type
     * matches, a warning is logged and a new i1.o_2 is returned.
     */
    fun getTrackOutput(type: Int): i1.TrackOutput {
        var index = 0
        while (true) {
            val types = primary as IntArray
            if (index >= types.size) {
                G0.a_2.e("BaseMediaChunkOutput", "Unmatched track of type: $type")
                return i1.o_2()
            }
            if (type == types[index]) {
                return (secondary as Array<g0>)[index]
            }
            index++
        }
    }

    @Throws(Exception::class)
    fun unwrapKey(wrapped: ByteArray): Key {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null as KeyStore.LoadStoreParameter?)

        val alias = primary as String
        val key = keyStore.getKey(alias, null as CharArray?) ?: throw Exception(
            "No key found under alias: " + alias
        )
        if (key !is PrivateKey) {
            throw Exception("Not an instance of a PrivateKey")
        }


        val cipher = createRsaCipher()
        cipher.init(Cipher.UNWRAP_MODE, key, cipherSpec)
        return cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY)
    }

    /**
     * The map is created on first use and keyed by annotation type, so a second annotation of the
     * same type replaces the first.
     */
    fun addAnnotation(annotation: Annotation) {
        if (secondary == null) {
            secondary = HashMap<Any?, Any?>()
        }
        (secondary as HashMap<Any?, Any?>)[annotation.annotationType()] = annotation
    }

    /**
     * Copies both maps while holding their locks, then works on the copies, so no lock is held
     * during the callbacks. An entry of the second map is completed with the status when forceAll
     * is set or when its value is true.
     */
    fun notifyResults(forceAll: Boolean, status: Status) {
        val primaryCopy = synchronized(primary as Map<Any?, Any?>) {
            HashMap(primary as Map<Any?, Any?>)
        }
        val secondaryCopy = synchronized(secondary as Map<Any?, Any?>) {
            HashMap(secondary as Map<Any?, Any?>)
        }
        for (entry in primaryCopy.entries) {
            if (forceAll || entry.value as Boolean) {
                // Keys of this map have an incompatible type, so notifying one fails.
                throw ClassCastException()
            }
        }
        for (entry in secondaryCopy.entries) {
            if (!forceAll && !(entry.value as Boolean)) {
                continue
            }
            (entry.key as A3.j).c(Z2.d_2(status))
        }
    }


    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * flag is ignored. This constructor differs from the first one only in the order of its
     * arguments.
     */
    constructor(secondary: Any?, primary: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }

    /**
     * Fills the slots with fresh containers for the kinds listed. Any other kind gets two
     * synchronized weak-key maps, which notifyResults snapshots.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.primary = null
        this.secondary = null
        when (kind) {
            12 -> {
                primary = LinkedHashMap<Any?, Any?>()
                secondary = R2.e_2(9)
            }

            16 -> {
                primary = SparseIntArray()
                secondary = Y2.d_2.d
            }

            18 -> {
                // This sparse array and queue pair is the storage that takeEvent drains.
                primary = LongSparseArray<Any?>()
                secondary = PriorityQueue<Any?>()
            }

            19 -> {
                primary = ArrayList<Any?>()
            }

            22 -> {
                // This lock and map pair is used as the nested instance of the constructor that
                // takes a client.
                primary = ReentrantLock()
                secondary = LinkedHashMap<Any?, Any?>()
            }

            else -> {
                primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
        }
    }

    /**
     * Kind 20 makes sure an RSA key pair exists under the package-derived alias. Every other kind
     * stores the app resources and the package name of a fixed resource id, which
     * getStringResource then uses.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        this.primary = null
        this.secondary = null
        when (kind) {
            20 -> {
                this.secondary = context
                val alias = getStorageKeyAlias()
                this.primary = alias
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null as KeyStore.LoadStoreParameter?)
                // A key pair is generated only when the alias has no key, so later constructions
                // reuse the existing pair.
                if (keyStore.getKey(alias, null as CharArray?) == null) {
                    val locale = Locale.getDefault()
                    try {
                        // The default locale is set to English while the key is generated. The
                        // finally block restores the previous locale even if generation throws.
                        applyLocale(Locale.ENGLISH)
                        val notBefore = Calendar.getInstance()
                        val notAfter = Calendar.getInstance()
                        notAfter.add(Calendar.YEAR, 25)
                        val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                        generator.initialize(buildKeySpec(notBefore, notAfter))
                        generator.generateKeyPair()


                    } finally {
                        applyLocale(locale)
                    }
                }
            }

            else -> {
                b3.s_2.f(context)
                val resources = context.resources
                primary = resources
                secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
            }
        }
    }

    /**
     * Kind 25: the action runs before the upstream flow is collected in collect.
     */
    constructor(action: Function2<*, *, *>, upstream: Flow<Any?>) : this(25, action as L6.j, upstream)

    /**
     * Kind 4: share target in primary and the pending-result manager in secondary, both used by
     * onMethodCall.
     */
    constructor(share: A5.g_2, manager: X5.b_2) : this(4, share, manager)

    /**
     * Kind 7 keeps the source in primary and the name in secondary; options is not stored.
     */
    constructor(name: String, source: d3.b_2, options: O4.f_2) : this(7, source, name)

    /**
     * Kind 14 keeps the target in secondary and starts an empty list that addParam fills and
     * toString prints.
     */
    constructor(target: Any?) : this(14, null, target) {
        primary = ArrayList<Any?>()
    }

    constructor(value: String) : this(21, value, null)

    constructor(config: g1.c_2) : this(23, null, config)

    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(2, null, null) {
        val interfaceDescriptor = binder.interfaceDescriptor
        if (Objects.equals(interfaceDescriptor, "android.os.IMessenger")) {
            primary = Messenger(binder)
            secondary = null
        } else {
            if (!Objects.equals(interfaceDescriptor, "com.google.android.gms.iid.IMessengerCompat")) {
                Log.w(
                    "MessengerIpcClient",
                    "Invalid interface descriptor: ".plus(interfaceDescriptor.toString())
                )
                throw RemoteException()
            }
            secondary = X2.g_2(binder)
            primary = null
        }
    }

    /**
     * Kind 17 stores the owner, plus the helper that handleEvent uses to build the character entry.
     */
    constructor(owner: k1_2) : this(17, owner, H0.n_2(2))

    /**
     * Kind 5 registers this object as the stream handler of the scanner event channel, so onListen
     * and onCancel manage the sink kept in primary.
     */
    constructor(messenger: n6.BinaryMessenger) : this(5, null, null) {
        val channel = n6.EventChannel(
            messenger, "dev.steenbakker.mobile_scanner/scanner/event"
        )
        secondary = channel
        channel.setStreamHandler(this)
    }

    companion object {
        @JvmField
        var instance: PluginDispatcher? = null
    }

    /**
     * Kind 24: the client goes in primary, and a kind 22 instance whose map onComplete edits goes in
     * secondary.
     */
    constructor(client: h2.b_2) : this(24, client, PluginDispatcher(22))

    /**
     * Kind 29: the flag starts as false, so the first createExtractor call attempts the
     * constructor lookup.
     */
    constructor(cipher: com.it_nomads.fluttersecurestorage.ciphers.d_2) : this(29, cipher, AtomicBoolean(false))
}
