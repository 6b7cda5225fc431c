/*
 * Routes many unrelated callback interfaces through one class. Each instance holds a kind code and
 * a target object, and every method casts target to the type it expects and forwards the work to
 * it. Methods that serve several interfaces (construct, onMethodCall, attachCompleter, onComplete,
 * accept with a class, and both run overloads) branch on kind, while the rest assume a single
 * target type. Both fields are fixed at construction, so an instance must pair a kind and target
 * that suit the method it will be called through; a mismatched target fails at the cast.
 */
package io.sentry.flutter

import A3.OnCompleteListener

import B.h0_2
import B.l0_2

import D0.o_2

import G0.K_2

import H.ImageReaderProxy
import H.OnImageAvailableListener

import I.e_2

import P.n_2

import U6.m_2

import Y.Completer
import Y.Resolver

import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.StatFs
import android.util.Log
import android.view.ContentInfo
import android.view.inputmethod.InputConnection

import apk.ApkJob

import background.BackgroundRunnable

import channel.CertificateUtils
import channel.InstallerChannel

import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper

import i1.SeekTimestampConverter
import i1.v_2

import install.InstallTask

import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.util.HintUtils
import io.sentry.util.LogUtils

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture

import m.j1_2
import m.t_2

import m0.J_2

import n6.MethodCall
import n6.MethodCallHandler
import n6.Reply
import n6.Result

import o0.g_2

import org.json.JSONException
import org.json.JSONObject
import org.signal.libsignal.hsmenclave.HsmEnclaveClient
import org.signal.libsignal.internal.FilterExceptions
import org.signal.libsignal.media.WebpSanitizer
import org.signal.libsignal.messagebackup.OnlineBackupValidator

import s4.E_2
import s4.G_2

import s6.f_2

import sound.SoundPlayer

import u.x0_2

/** Shared callback whose behaviour for each interface is selected by [kind]. */
class SwitchingCallback(@JvmField val kind: Int, @JvmField val target: Any?) : ScopeCallback, HintUtils.SentryHintFallback, Scope.IWithPropagationContext, Reply, SeekTimestampConverter, FilterExceptions.ThrowingNativeVoidOperation, OnCompleteListener, Resolver, OnImageAvailableListener, MethodCallHandler, ObjectConstructor<Any?> {
    /**
     * Takes only the newest frame from the reader and hands it to the v method of the target's c
     * field. A null frame is skipped. An IllegalStateException from the reader is logged rather
     * than rethrown, so a failed acquire drops one frame without stopping the listener.
     */
    override fun onImageAvailable(reader: ImageReaderProxy) {
        val zslControl = target as x0_2
        try {
            val image: h0_2? = reader.acquireLatestImage()
            if (image != null) {
                zslControl.c.v(image)
            }
        } catch (e: IllegalStateException) {
            e_2.c("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
        }
    }

    /**
     * The incoming context is not used: a newly constructed PropagationContext is installed on the
     * target scope, so every call resets that scope's propagation state.
     */
    override fun accept(context: PropagationContext) {
        (target as IScope).setPropagationContext(PropagationContext())
    }

    /**
     * Turns content committed by an input method into a ClipData and passes it, with the target
     * view, to J_2.g. The method returns true only when that call returns null.
     */
    fun onCommitContent(contentInfo: j1_2, flags: Int, opts: Bundle?): Boolean {
        val view = target as t_2
        val sdk = Build.VERSION.SDK_INT
        var extras = opts
        // On API 25 and later, the grant flag asks for read permission on the content before it is
        // committed. If that request throws, nothing is inserted and the method returns false.
        if (sdk >= 25 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (contentInfo.y as g_2).e()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            // Once the permission request succeeds, the extras are copied, or created when absent,
            // before the content info is added, so the caller's Bundle is never changed.
            val parcelable = (contentInfo.y as g_2).g() as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val info = contentInfo.y as g_2
        val clip = ClipData(info.description, ClipData.Item(info.a()))
        val builder: m0.c_2
        // From API 31 the builder is a j1_2; on older levels an m0.d_2 has its clip and source
        // fields set directly. Either way, the value of info.f() and the extras are applied next.
        if (sdk >= 31) {
            builder = j1_2(clip, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val compat = m0.d_2()
            builder = compat
            compat.y = clip
            compat.X = ContentInfo.SOURCE_INPUT_METHOD
        }
        builder.c(info.f())
        builder.setExtras(extras)
        return J_2.g(view, builder.build()) == null
    }

    /**
     * Kind 21 builds the object with the no-argument constructor held in target. Any other kind
     * allocates an instance of the target class through UnsafeAllocator, so no constructor runs.
     * Every failure is rethrown as a RuntimeException whose message names the constructor or the
     * type.
     */
    override fun construct(): Any? {
        return when (kind) {
            21 -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // The InvocationTargetException is unwrapped, so the exception thrown inside
                    // the constructor becomes the cause.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val type = target as Class<*>
                try {
                    UnsafeAllocator.INSTANCE.newInstance(type)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of $type. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
                }
            }
        }
    }

    /**
     * Scales microseconds by the target's e and divides by one million, then passes the result to
     * K_2.k with 0 and j − 1 as the other arguments. For example, with e = 1000, timeUs =
     * 2,500,000 gives 2,500 before that call.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
        val metadata = target as v_2
        return K_2.k(timeUs * metadata.e / 1000000L, 0L, metadata.j - 1L)
    }

    /**
     * Reads the boolean "handled" from a JSONObject reply. A null reply, or one whose field is
     * missing or unreadable, leaves handled false. The value is always passed to f on handler.y,
     * so the sender gets an answer even when parsing fails.
     */
    override fun reply(reply: Any?) {
        val handler = target as n_2
        var handled = false
        if (reply != null) {
            try {
                handled = (reply as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        (handler.y as o_2).f(handled)
    }

    @Throws(PackageManager.NameNotFoundException::class, IOException::class, NoSuchAlgorithmException::class)
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Kind 17 serves the installer channel and dispatches on the method name. Any other kind
        // serves the sound player. A null or unrecognised method name falls through to
        // notImplemented.
        when (kind) {
            17 -> {
                val channel = target as InstallerChannel
                val activity = channel.activity
                val method = call.method
                if (method != null) {
                    when (method) {
                        "openInstallSettings" -> {
                            // Android gives no per-app setting for installing unknown apps below
                            // API 26, so true is answered at once.
                            if (Build.VERSION.SDK_INT < 26) {
                                result.success(true)
                                return
                            }
                            // A result still held from an earlier request is completed with the
                            // current permission state before the new one replaces it. Only one
                            // result is ever held, and none is left unanswered.
                            channel.pendingResult?.success(channel.canRequestInstall())
                            channel.pendingResult = result
                            activity.startActivityForResult(Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.packageName)), 23057)
                            return
                        }
                        "freeBytes" -> {
                            // Any failure, such as a directory that cannot be read, is swallowed
                            // and reported as a null value instead of an error.
                            var freeBytes: Long? = null
                            try {
                                val path = call.argument<String>("dir") ?: ""
                                freeBytes = StatFs(path).availableBytes
                            } catch (e: Exception) {
                            }
                            result.success(freeBytes)
                            return
                        }
                        "sha256File" -> {
                            // Hashing and inspection both run ApkJob on a new thread and differ
                            // only in its mode argument: 1 here and 0 for inspectApk. The result
                            // is handed to BackgroundRunnable rather than answered here.
                            val job = ApkJob(channel, call, 1)
                            Thread(BackgroundRunnable(job, channel, result, 26)).start()
                            return
                        }
                        "canRequestInstall" -> {
                            val can = channel.canRequestInstall()
                            result.success(can)
                            return
                        }
                        "selfInfo" -> {
                            val packageManager = activity.packageManager
                            // API 28 and later ask for signing certificates, and older levels use
                            // the legacy signatures flag. Either package info goes to
                            // CertificateUtils.certSha256.
                            val packageInfo = if (Build.VERSION.SDK_INT >= 28) packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNING_CERTIFICATES) else packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
                            val info = mapOf("packageName" to activity.packageName, "certSha256" to CertificateUtils.certSha256(packageInfo))
                            result.success(info)
                            return
                        }
                        "inspectApk" -> {
                            val job = ApkJob(channel, call, 0)
                            Thread(BackgroundRunnable(job, channel, result, 26)).start()
                            return
                        }
                        "install" -> {
                            val path = call.argument<String>("path") ?: ""
                            // The expected hash is lowercased and a missing size becomes 0 before
                            // InstallTask runs on its own thread. The call returns without
                            // answering, so InstallTask owns the result.
                            val sha = (call.argument<String>("sha256") ?: "").lowercase()
                            val size = (call.argument<Number>("size") ?: 0).toLong()
                            Thread(InstallTask(path, size, channel, sha, result)).start()
                            return
                        }
                        else -> {
                        }
                    }
                }
                result.notImplemented()
            }
            else -> {
                // Only the "play" method is handled. Any other name gets notImplemented.
                val player = target as SoundPlayer
                val context: Context = player.activity
                if (call.method != "play") {
                    result.notImplemented()
                } else {
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Sound plays only when the ringer is normal, no music is active and the
                    // interruption filter (from API 23) allows everything. Both branches still reply
                    // success(null), so the caller never waits on a sound that was skipped.
                    if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL && !audioManager.isMusicActive && (Build.VERSION.SDK_INT < 23 || notificationManager.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL)) {
                        val soundKind = call.argument<String>("kind")
                        if (soundKind != null) {
                            when (soundKind) {
                                "sent" -> if (player.sentEnabled && audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) > 0) {
                                    player.sentPool.play(player.sentSoundId, 1.0f, 1.0f, 1, 0, 1.0f)
                                }
                                "received" -> if (player.receivedEnabled && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0) {
                                    player.receivedPool.play(player.receivedSoundId, 1.0f, 1.0f, 1, 0, 1.0f)
                                }
                            }
                        }
                        result.success(null)
                    } else {
                        result.success(null)
                    }
                }
            }
        }
    }

    /**
     * Returns the target enclave client's initial request. This method does not depend on kind.
     */
    fun runForResult(): Any? {
        return (target as HsmEnclaveClient).initialRequest()
    }

    /**
     * Kind 15 runs an l5.a_2 task that holds the registry and the completer on the registry's
     * executor, then returns a fixed label. Any other kind stores the completer in the request's c
     * field and returns a label that includes the request.
     */
    override fun attachCompleter(completer: Completer): Any? {
        when (kind) {
            15 -> {
                val registry = target as l0_2
                (registry.g as Executor).execute(l5.a_2(9, registry, completer))
                return "FetchData for CameraAvailability"
            }
            else -> {
                val request = target as u.j
                request.c = completer
                return "RequestCompleteListener[$request]"
            }
        }
    }

    /**
     * Kinds 9, 10 and 11 ignore the task and act on target directly; kind 11 cancels a scheduled
     * future without interrupting it if it is running. Kind 12 and every other kind treat target
     * as a reply holder: on success a value goes to index 0 of its list and the list is sent, and
     * on failure the task's c() is passed to the reply's a.
     */
    override fun onComplete(task: A3.i_2) {
        when (kind) {
            9 -> E_2.b(target as Intent?)
            10 -> (target as G_2).b.d(null)
            11 -> (target as ScheduledFuture<*>).cancel(false)
            12 -> {
                val reply = target as s6.i_2
                if (task.f()) {
                    when (reply.a) {
                        0 -> {
                            val values = reply.b
                            // Kind 12 always puts null first, whatever the task produced. All
                            // three inner branches do the same.
                            values.add(0, null)
                            reply.c.reply(values)
                        }
                        1 -> {
                            val values = reply.b
                            values.add(0, null)
                            reply.c.reply(values)
                        }
                        else -> {
                            val values = reply.b
                            values.add(0, null)
                            reply.c.reply(values)
                        }
                    }
                } else {
                    reply.a(task.c())
                }
            }
            else -> {
                val reply = target as s6.i_2
                if (task.f()) {
                    // The task value is cast according to reply.a (3, 4 or anything else) and then
                    // placed first in the list. A null value stays null.
                    val value = task.d()
                    when (reply.a) {
                        3 -> {
                            val entry = value as s6.g_2?
                            val values = reply.b
                            values.add(0, entry)
                            reply.c.reply(values)
                        }
                        4 -> {
                            val list = value as List<*>?
                            val values = reply.b
                            values.add(0, list)
                            reply.c.reply(values)
                        }
                        else -> {
                            val entry = value as f_2?
                            val values = reply.b
                            values.add(0, entry)
                            reply.c.reply(values)
                        }
                    }
                } else {
                    reply.a(task.c())
                }
            }
        }
    }

    /**
     * Kind 1 logs, through the target logger, that o is not an instance of c. Other kinds pass o
     * to the target consumer and do not use c.
     */
    override fun accept(o: Any?, c: Class<*>) {
        when (kind) {
            1 -> LogUtils.logNotInstanceOf(c, o, target as ILogger)
            else -> (target as HintUtils.SentryNullableConsumer<Any?>).accept(o)
        }
    }

    /**
     * Kind 8 sanitizes the target input stream with WebpSanitizer. Every other kind closes the
     * target validator.
     */
    override fun run() {
        when (kind) {
            8 -> WebpSanitizer.sanitize(target as InputStream)
            else -> (target as OnlineBackupValidator).close()
        }
    }

    /**
     * Kind 0 passes the target and the scope to SentryFlutterReplayRecorder.a. Other kinds set
     * target as the scope's propagation context inside withPropagationContext.
     */
    override fun run(scope: IScope) {
        when (kind) {
            0 -> SentryFlutterReplayRecorder.a(target as m_2?, scope)
            else -> scope.withPropagationContext { scope.setPropagationContext(target as PropagationContext) }
        }
    }
}
