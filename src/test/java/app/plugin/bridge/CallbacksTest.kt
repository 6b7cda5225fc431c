/*
 * Runs PluginDispatcher and SwitchingCallback, aliased PD and SC, under Robolectric. Instances are
 * built with differing int and object arguments, and each test calls the members that fit those
 * arguments, then asserts the side effects it can observe. The shared helpers are a lazily built
 * activity, an executor that runs tasks inline, idle to advance the main looper, and proxy to
 * build interface proxies from a lambda.
 */
package app.plugin.bridge

import android.content.*
import android.view.*
import app.plugin.bridge.PluginDispatcher as PD
import com.it_nomads.fluttersecurestorage.ciphers.d_2 as Ctors
import io.sentry.*
import io.sentry.flutter.SwitchingCallback as SC
import java.io.*
import java.lang.annotation.Annotation
import java.util.*
import java.util.concurrent.*
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.signal.libsignal.messagebackup.*

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    class Foo
    class Ext(val arg: String) : i1.p_2
    // The initializer always throws, to test how a failing constructor is reported.
    class Boom { init { throw IOException("boom") } }

    val activity by lazy { Robolectric.buildActivity(android.app.Activity::class.java).setup().get() }
    // Runs each task on the calling thread, so listeners added with it fire before the completing
    // call returns.
    val now = Executor(Runnable::run)
    // Runs main-looper tasks due within one second, which is where work posted through a Handler
    // lands.
    fun idle() = Shadows.shadowOf(activity.mainLooper).idleFor(1, TimeUnit.SECONDS)
    // Each interface call goes to h with the method name and arguments, and h's value is returned
    // as the call's result, so it must suit the method's return type.
    fun <T> proxy(type: Class<T>, h: (String, Array<Any?>) -> Any?) =
        type.cast(java.lang.reflect.Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a -> h(m.name, a) })!!

    @Test fun descriptions() {
        // Parameters appear in toString in the order they were added.
        val d = PD(Foo()).apply { addParam(1, "x"); addParam(2, "y") }
        val a = Deprecated("a") as Annotation
        val field = PD(0, "f", null).apply { addAnnotation(a) }
        val snapshot = field.buildRequestMap()
        // Adding a second annotation after the snapshot must leave the snapshot holding only the
        // first one.
        field.addAnnotation(Deprecated("b") as Annotation)
        assertEquals(listOf("Foo{x=1, y=2}", e4.c_2("f", mapOf(Deprecated::class.java to a))), listOf("$d", snapshot))
    }

    @Test fun takeEvent() {
        val d = PD(18)
        val events = d.primary as android.util.LongSparseArray<MotionEvent>
        val pending = d.secondary as PriorityQueue<Long>
        // Events 3, 5 and 8 are queued. Taking 5 returns event 5 and leaves only 8 in both the
        // queue and the array, so the older 3 is discarded too.
        listOf(3L, 5L, 8L).forEach { events.put(it, MotionEvent.obtain(0, 0, 0, 0f, 0f, 0)); pending.add(it) }
        assertSame(events[5], d.takeEvent(c6.L_2(5)))
        assertEquals(listOf(8L, 8L), pending + List(events.size(), events::keyAt))
    }

    @Test fun applyLocale() {
        // Both the default locale and the activity's configuration must change.
        PD(0, null, activity).applyLocale(Locale.FRENCH)
        assertEquals(listOf(Locale.FRENCH, Locale.FRENCH), listOf(Locale.getDefault(), activity.resources.configuration.locales[0]))
    }

    @Test fun extractorOutput() {
        val out = arrayOf(a1.g0(), a1.g0())
        val d = PD(0, intArrayOf(1, 2), out)
        // Id 2 sits at index 1 of the id array, so it maps to out[1]. The unknown id 3 still gets
        // an i1.o_2 rather than null, and a dispatcher built with one output returns that output
        // for track 7.
        assertTrue(d.getTrackOutput(2) === out[1] && d.getTrackOutput(3) is i1.o_2 && PD(0, out[0], 0).track(7, 2) === out[0])
        val source = W0.s_2(android.os.Handler(activity.mainLooper))
        // The work is posted to the source's handler, so the count changes only after the looper
        // idles.
        PD(0, null, source).endTracks()
        idle()
        assertEquals(1, source.prepared)
    }

    @Test fun createExtractor() {
        val supplier = Ctors(Ext::class.java.name, String::class.java)
        // The supplier passes "a" to the String constructor of Ext.
        assertEquals("a", (PD(supplier).createExtractor("a") as Ext).arg)
        val missing = PD(Ctors("no.Such"))
        assertNull(missing.createExtractor())
        missing.primary = supplier
        // A class that cannot be found gives null instead of throwing, and null again even after
        // primary is swapped for a working supplier.
        assertNull(missing.createExtractor("a"))
    }

    @Test fun completions() {
        val done = A3.j()
        val d = PD(done)
        val pending = (d.secondary as PD).secondary as MutableMap<Any?, Any?>
        // Completing done must remove the entry registered for it.
        pending[done] = true
        done.a.m(now, d)
        done.d("r")
        assertTrue(pending.isEmpty())
        val (yes, no, forced) = List(3) { A3.j() }
        val status = com.google.android.gms.common.api.Status(8, "x")
        fun notify(force: Boolean, vararg t: Pair<A3.j, Boolean>) =
            PD(0).apply { (secondary as MutableMap<Any?, Any?>).putAll(t) }.notifyResults(force, status)
        // Without force, only entries mapped to true get the status; with force, an entry mapped
        // to false gets it too. So yes and forced get the status and no stays null.
        notify(false, yes to true, no to false)
        notify(true, forced to false)
        assertEquals(listOf(status, null, status), listOf(yes, no, forced).map { (it.a.c() as Z2.d_2?)?.status })
    }

    @Test fun flows() = kotlinx.coroutines.runBlocking {
        val got = ArrayList<Any?>()
        val collector = FlowCollector<Any?> { got.add(it) }
        var tries = 0
        val upstream = object : Flow<Any?> {
            // tries is shared by all three dispatchers below. The first two collections fail and
            // every later one emits "ok".
            override suspend fun collect(collector: FlowCollector<Any?>) = collector.emit(if (++tries < 3) error("fail") else "ok")
        }
        // The retry callback records attempt numbers 0 and 1 before the third try succeeds, which
        // gives 0L, 1L and "ok".
        PD(26, upstream, B2.p_2 { _, _, n -> got.add(n) }).collect(collector)
        PD(L6.j { it.emit("start") }, upstream).collect(collector)
        // Both upstreams emit "ok", and the combiner joins them into "ok, ok".
        PD(27, arrayOf<Flow<Any?>>(upstream, upstream), F2.k_2 { it.joinToString() }).collect(collector)
        assertEquals(listOf(0L, 1L, "ok", "start", "ok", "ok, ok"), got)
    }

    @Test fun clearState() {
        val state = D0.o_2().apply { a = true; b = "x" }
        val next = R2.e_2(0)
        // Flag a must become false and b null on state, and "v" must be passed on to next.
        PD(0, state, next).clearState("v")
        assertTrue(!state.a && state.b == null && next.values == listOf("v"))
    }

    @Test fun actionModes() {
        val calls = ArrayList<List<*>>()
        val callback = proxy(ActionMode.Callback::class.java) { m, a -> calls.add(listOf(m, *a)) }
        val mode = k.a_2(null)
        val ui = i.s_2(activity).apply { p0 = v0; o0 = mode }
        val d = PD(0, s3.e8(activity, callback), ui)
        val menu = object : l.n_2, Menu by android.widget.PopupMenu(activity, ui.p0).menu {}
        // Preparing twice must forward identical arguments both times, with the menu wrapped in an
        // l.D_2 whose menu is the one passed in.
        assertTrue(d.onActionModePrepare(mode, menu) && d.onActionModePrepare(mode, menu))
        assertTrue(calls[0] == calls[1] && (calls[0][2] as l.D_2).menu === menu)
        // Destroying forwards the callback at once, clears o0 and sets actionModeEnded. Hiding p0
        // and clearing s0 wait for the looper.
        d.onActionModeDestroy(mode)
        assertEquals(listOf("onDestroyActionMode", mode), calls[2])
        assertTrue(ui.o0 == null && ui.actionModeEnded)
        idle()
        assertTrue(ui.p0!!.visibility == View.GONE && ui.s0 == null)
    }

    @Test fun latestImage() {
        val zsl = u.x0_2()
        val images = listOf(object : B.h0_2 {}, null)
        val reader = object : H.ImageReaderProxy {
            val queued = images.iterator()
            override fun acquireLatestImage() = if (queued.hasNext()) queued.next() else throw IllegalStateException("closed")
        }
        // Of the three calls, the first gets the image, the second gets null and stores nothing,
        // and the third throws "closed". That error is logged under ZslControlImpl instead of
        // escaping.
        repeat(3) { SC(0, zsl).onImageAvailable(reader) }
        assertEquals(images.take(1), zsl.c.images)
        assertTrue("closed" in org.robolectric.shadows.ShadowLog.getLogsForTag("ZslControlImpl").single().msg)
    }

    @Test fun commitContent() {
        val got = ArrayList<ContentInfo>()
        val view = m.t_2(activity).apply { setOnReceiveContentListener(arrayOf("image/*")) { _, p -> got.add(p); null } }
        val uri = android.net.Uri.parse("content://a/1")
        val info = m.j1_2(o0.g_2(android.view.inputmethod.InputContentInfo(uri, ClipDescription("img", arrayOf("image/png")), null)))
        // Both calls return true. Content committed with flag 1 carries the input-content extra,
        // and content committed with flag 0 carries no extras.
        assertTrue(SC(0, view).onCommitContent(info, 1, null) && SC(0, view).onCommitContent(info, 0, null))
        assertEquals(uri, got[0].clip.getItemAt(0).uri)
        assertTrue(got[0].extras!!.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO") && got[1].extras == null)
    }

    @Test fun constructors() {
        assertTrue(SC(21, Foo::class.java.getConstructor()).construct() is Foo)
        // The constructor's IOException arrives wrapped, as the cause of a RuntimeException.
        val e = assertThrows(RuntimeException::class.java) { SC(21, Boom::class.java.getConstructor()).construct() }
        assertEquals("boom", e.cause!!.message)
        assertNull((SC(0, Ext::class.java).construct() as Ext).arg) // no constructor ran
    }

    @Test fun frameIndexAndCompleters() {
        val sc = SC(0, i1.v_2(44100, 100000))
        // Times in microseconds are scaled by 44100 per second and clamped to 0..99999. For
        // example, 500000 gives 22050, -1 gives 0, and 9000000 gives 99999 instead of 396900.
        assertEquals(listOf(22050L, 0L, 99999L), listOf(500000L, -1L, 9000000L).map(sc::timeUsToTargetTime))
        val c = Y.Completer()
        val request = u.j()
        // attachCompleter returns a description, and here "open" becomes the completer's value.
        assertEquals("FetchData for CameraAvailability", SC(15, B.l0_2(now, "open")).attachCompleter(c))
        assertEquals("RequestCompleteListener[$request]", SC(0, request).attachCompleter(c))
        assertTrue(c.value == "open" && request.c === c)
    }

    @Test fun taskListeners() {
        val intent = Intent().also { s4.E_2.active.add(it) }
        val holder = s4.G_2()
        val replies = ArrayList<Any?>()
        val future = proxy(ScheduledFuture::class.java) { m, a -> replies.add("$m${a.toList()}") }
        fun reply(a: Int, v: Any) = s6.i_2(a, mutableListOf(v)) { replies.add(it) }
        val src = A3.j()
        // With the inline executor, completing src runs all five listeners in order before the
        // call returns.
        listOf(SC(9, intent), SC(10, holder), SC(11, future), SC(12, reply(0, "a")), SC(13, reply(4, "b"))).forEach { src.a.m(now, it) }
        src.d(listOf(1))
        // The intent must leave the active set and the holder's task must complete. The future is
        // cancelled with false, and each reply gets its value at the index given.
        assertTrue(intent !in s4.E_2.active && holder.b.a.isComplete())
        assertEquals(listOf("cancel[false]", listOf(null, "a"), listOf(listOf(1), "b")), replies)
    }

    @Test fun sentryCallbacks() {
        val scope = Scope(SentryOptions())
        val old = scope.propagationContext
        // The callback must install a new propagation context in place of the old one.
        scope.withPropagationContext(SC(0, scope))
        assertNotSame(old, scope.propagationContext)
        val (context, replay) = PropagationContext() to io.sentry.protocol.SentryId()
        SC(1, context).run(scope)
        SC(0, U6.m_2(replay)).run(scope)
        assertTrue(scope.propagationContext === context && scope.replayId == replay)
        val seen = ArrayList<Any?>()
        val logger = proxy(ILogger::class.java) { _, a -> seen.add((a[2] as Array<*>).toList()) }
        val consumer = io.sentry.util.HintUtils.SentryNullableConsumer<Any?> { seen.add(it) }
        // The consumer gets the text as given, and the logger gets the class names of the
        // arguments.
        listOf(SC(0, consumer), SC(1, logger)).forEach { it.accept("text", Number::class.java) }
        assertEquals(listOf("text", listOf("java.lang.String", "java.lang.Number")), seen)
    }

    @Test fun signalOperations() {
        fun thrown(op: () -> Unit) = try { op(); null } catch (e: Throwable) { e }
        val info = byteArrayOf(26, 32) + ByteArray(32) // BackupInfo: a media root key
        // thrown returns null when the op completes, so a third entry of null means the enclave
        // client returned a non-empty message. On x86-64 the three bytes fail to parse, and the
        // validator reports that no AccountData frames were found.
        val r = listOf(thrown { SC(8, ByteArrayInputStream(byteArrayOf(1, 2, 3))).run() },
            thrown { SC(0, OnlineBackupValidator(info, MessageBackup.Purpose.REMOTE_BACKUP)).run() },
            thrown { assertTrue((SC(0, org.signal.libsignal.hsmenclave.HsmEnclaveClient(ByteArray(32), listOf(ByteArray(32)))).runForResult() as ByteArray).size > 0) })
        // libsignal's native code is for x86-64 only
        if (System.getProperty("os.arch") !in setOf("amd64", "x86_64")) assertTrue(r.all { it is LinkageError })
        else assertEquals(listOf("ParseException", "no AccountData frames found", null), listOf(r[0]!!.javaClass.simpleName, r[1]!!.message, r[2]))
    }
}
