/*
 * Calls MelleriaPlugin.INSTANCE.onMethodCall directly, with map arguments and a Result that
 * records the outcome. The tests cover a two-party session handshake, sender keys, signatures,
 * prekey generation and inspection, a legacy session path, and argument errors. ok unwraps success
 * values on x86-64; elsewhere it asserts MELLERIA_UNAVAILABLE and returns null, so each test
 * returns early when its first ok gives null. The records and party helpers reshape
 * generatePreKeyStore output into the id-keyed maps that the session calls take.
 */
package app.melleria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import n6.MethodCall;
import n6.Result;

import org.junit.Test;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.SessionBuilder;
import org.signal.libsignal.protocol.SessionCipher;
import org.signal.libsignal.protocol.SignalProtocolAddress;
import org.signal.libsignal.protocol.ecc.Curve;
import org.signal.libsignal.protocol.ecc.ECKeyPair;
import org.signal.libsignal.protocol.state.PreKeyBundle;
import org.signal.libsignal.protocol.state.PreKeyRecord;
import org.signal.libsignal.protocol.state.SignedPreKeyRecord;
import org.signal.libsignal.protocol.state.impl.InMemorySignalProtocolStore;

/**
 * Drives the channel as the Dart side does. libsignal ships its Linux library for x86-64 only;
 * elsewhere every native path must answer MELLERIA_UNAVAILABLE, and that is what gets checked.
 */
public class MelleriaPluginTest {
  /**
   * For example, os.arch "aarch64" gives false, so every native-path assertion expects
   * MELLERIA_UNAVAILABLE.
   */
  private static final boolean NATIVE = System.getProperty("os.arch").matches("amd64|x86_64");

  private static final class Reply implements Result {
    String status;
    String code;
    Object value;

    @Override public void success(Object result) { status = "success"; value = result; }
    /**
     * Only the code is kept, and the message and details are dropped, so tests can assert on error
     * codes alone.
     */
    @Override public void error(String c, String m, Object d) { status = "error"; code = c; }
    @Override public void notImplemented() { status = "notImplemented"; }
  }

  private static Map<String, Object> args(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    // Arguments are read in key/value pairs, and keys must be Strings. An odd count throws on the
    // last key, and a repeated key keeps its last value.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  private static Reply call(String method, Map<String, Object> arguments) {
    Reply reply = new Reply();
    MelleriaPlugin.INSTANCE.onMethodCall(new MethodCall(method, arguments), reply);
    return reply;
  }

  /** The success value; without the native library, checks MELLERIA_UNAVAILABLE and gives null. */
  @SuppressWarnings("unchecked")
  private static <T> T ok(Reply reply) {
    if (!NATIVE) {
      assertEquals("MELLERIA_UNAVAILABLE", reply.code);
      return null;
    }
    // The error code serves as the assertion message, so a failed call shows which error came
    // back.
    assertEquals(reply.code, "success", reply.status);
    return (T) reply.value;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> m(Object map) {
    return (Map<String, Object>) map;
  }

  /** Records keyed by id, the form decryptSession and inspectPreKeyStore take. */
  private static Map<String, Object> records(Object... entries) {
    Map<String, Object> map = new HashMap<>();
    for (Object entry : entries) {
      // An entry may be one record map or a list of them, and each is keyed by the string form of
      // its id, so id 5 becomes "5". List.of rejects null, so every entry passed in must be
      // present.
      for (Object one : entry instanceof List ? (List<?>) entry : List.of(entry)) {
        map.put(String.valueOf(m(one).get("id")), m(one).get("record"));
      }
    }
    return map;
  }

  /** One side's own keys, talking to remoteName, plus the extra arguments. */
  private static Map<String, Object> party(Map<String, Object> store, String remoteName,
      Object... more) {
    // The own-key arguments are put after the extras, so they override any extra with the same
    // name.
    Map<String, Object> map = args(more);
    map.putAll(args("identity_key_pair", store.get("identity_key_pair"),
        "registration_id", store.get("registration_id"), "remote_name", remoteName,
        "signed_prekeys", records(store.get("signed_prekey")),
        "kyber_prekeys", records(store.get("kyber_prekey")), "prekeys", records(store.get("prekeys"))));
    return map;
  }

  @Test
  public void sessionRoundTrip() {
    // Bob gets two one-time prekeys and Alice one; only Bob's first prekey goes into the bundle
    // below.
    Map<String, Object> bob = ok(call("generatePreKeyStore", args("count", 2)));
    if (bob == null) return;
    Map<String, Object> alice = ok(call("generatePreKeyStore", args("count", 1)));
    Map<String, Object> spk = m(bob.get("signed_prekey"));
    Map<String, Object> kpk = m(bob.get("kyber_prekey"));
    Map<String, Object> pk = m(((List<?>) bob.get("prekeys")).get(0));
    Map<String, Object> bundle = party(alice, "bob",
        "remote_registration_id", bob.get("registration_id"),
        "remote_identity_public", bob.get("identity_public_key"),
        "remote_signed_prekey_id", spk.get("id"), "remote_signed_prekey_public", spk.get("public_key"),
        "remote_signed_prekey_signature", spk.get("signature"),
        "remote_kyber_prekey_id", kpk.get("id"), "remote_kyber_prekey_public", kpk.get("public_key"),
        "remote_kyber_prekey_signature", kpk.get("signature"),
        "remote_prekey_id", pk.get("id"), "remote_prekey_public", pk.get("public_key"));
    Map<String, Object> started = ok(call("processPreKeyBundle", bundle));
    // Starting a session reports Bob's identity public key as the remote identity.
    assertArrayEquals((byte[]) bob.get("identity_public_key"), (byte[]) started.get("remote_identity"));
    // The bundle is changed only after the good call, so the result above is untouched. A
    // three-byte Kyber key must be rejected as a bad argument.
    bundle.put("remote_kyber_prekey_public", new byte[] {8, 1, 2});
    assertEquals("MELLERIA_INVALID_ARGUMENT", call("processPreKeyBundle", bundle).code);

    Map<String, Object> first = ok(call("encryptSession", party(alice, "bob", "session",
        started.get("session"), "remote_identity", started.get("remote_identity"),
        "plaintext", "hello bob".getBytes())));
    // 3 is libsignal's prekey message type, which a first message uses before the other side has
    // answered.
    assertEquals(3, first.get("type"));
    // Bob passes no session; with his prekeys supplied, the library builds the session from the
    // prekey message.
    Map<String, Object> got = ok(call("decryptSession",
        party(bob, "alice", "type", 3, "body", first.get("body"))));
    assertArrayEquals("hello bob".getBytes(), (byte[]) got.get("plaintext"));
    // Bob's one-time prekey with id 1 was used up, and the channel reports it so the caller can
    // drop it.
    assertEquals(List.of(1), got.get("removed_prekey_ids"));
    assertArrayEquals((byte[]) alice.get("identity_public_key"), (byte[]) got.get("remote_identity"));

    Map<String, Object> reply = ok(call("encryptSession", party(bob, "alice", "session",
        got.get("session"), "remote_identity", got.get("remote_identity"),
        "plaintext", "hi alice".getBytes())));
    // Once Bob has replied on an established session, the message is of type 2, the ordinary
    // message type.
    assertEquals(2, reply.get("type"));
    // Alice decrypts with the session returned by her encrypt call, not the one from
    // processPreKeyBundle, because encrypting advanced the state.
    Map<String, Object> back = ok(call("decryptSession", party(alice, "bob", "session",
        first.get("session"), "remote_identity", first.get("remote_identity"),
        "type", 2, "body", reply.get("body"))));
    assertArrayEquals("hi alice".getBytes(), (byte[]) back.get("plaintext"));
  }

  @Test
  public void senderKeys() {
    // The one map carries the sender's name, device and distribution id through every call, so
    // both sides name the same sender.
    Map<String, Object> sender = args("sender_name", "alice", "sender_device_id", 1,
        "distribution_id", UUID.randomUUID().toString());
    Map<String, Object> created = ok(call("createSenderKey", sender));
    if (created == null) return;
    sender.put("distribution_message", created.get("distribution_message"));
    Map<String, Object> bob = ok(call("processSenderKeyDistribution", sender));
    sender.putAll(args("sender_key_record", created.get("sender_key_record"),
        "plaintext", "to the group".getBytes()));
    Map<String, Object> sent = ok(call("encryptSenderKey", sender));
    // Decryption uses Bob's record from processing the distribution message, not the creator's
    // record.
    sender.putAll(args("sender_key_record", bob.get("sender_key_record"),
        "ciphertext", sent.get("ciphertext")));
    assertArrayEquals("to the group".getBytes(),
        (byte[]) m(ok(call("decryptSenderKey", sender))).get("plaintext"));
    // A fresh random distribution id no longer matches the one inside the ciphertext.
    sender.put("distribution_id", UUID.randomUUID().toString());
    assertEquals("MELLERIA_DISTRIBUTION_ID_MISMATCH", call("decryptSenderKey", sender).code);
  }

  @Test
  public void signatures() {
    Map<String, Object> id = ok(call("generateIdentity", args()));
    if (id == null) return;
    byte[] message = "signed words".getBytes();
    Object signature = ok(call("sign", args("private_key", id.get("private_key"), "message", message)));
    Map<String, Object> verify = args("public_key", id.get("public_key"), "message", message,
        "signature", signature);
    assertEquals(true, ok(call("verify", verify)));
    // One character is changed, so verify answers false instead of raising an error.
    verify.put("message", "signed word5".getBytes());
    assertEquals(false, ok(call("verify", verify)));
    // A signature from the serialized identity pair must verify under that identity's public key.
    verify.putAll(args("message", message, "signature", ok(call("signIdentity", args(
        "identity_key_pair", id.get("serialized_identity_key_pair"), "message", message)))));
    assertEquals(true, ok(call("verify", verify)));
    // Three bytes do not parse as an identity key pair.
    assertEquals("MELLERIA_INVALID_ARGUMENT", call("signIdentity",
        args("identity_key_pair", new byte[] {1, 2, 3}, "message", message)).code);
  }

  @Test
  public void preKeyGenerationAndInspection() {
    Map<String, Object> store = ok(call("generatePreKeyStore", args("count", 3)));
    if (store == null) return;
    Map<String, Object> kyber = ok(call("generateKyberPreKey",
        args("identity_key_pair", store.get("identity_key_pair"), "id", 9)));
    // Start 5 with count 2 yields ids 5 and 6, as asserted below.
    List<?> preKeys = ok(call("generatePreKeys", args("start", 5, "count", 2)));
    // kyber_prekeys holds both the store's key and the one with id 9; the reply's kyber_prekey
    // must match the id 9 key.
    Map<String, Object> seen = ok(call("inspectPreKeyStore", args(
        "identity_key_pair", store.get("identity_key_pair"), "registration_id", store.get("registration_id"),
        "signed_prekeys", records(store.get("signed_prekey")),
        "kyber_prekeys", records(store.get("kyber_prekey"), kyber), "prekeys", records(preKeys))));
    assertArrayEquals((byte[]) store.get("identity_public_key"), (byte[]) seen.get("identity_public_key"));
    assertArrayEquals((byte[]) kyber.get("public_key"), (byte[]) m(seen.get("kyber_prekey")).get("public_key"));
    List<Object> ids = new ArrayList<>();
    for (Object preKey : (List<?>) seen.get("prekeys")) ids.add(m(preKey).get("id"));
    assertEquals(List.of(5, 6), ids);
  }

  @Test
  public void legacyPreKeyMessageWithoutKyber() throws Exception {
    byte[] junk = {1, 2, 3};
    Map<String, Object> request = args("alice_address", "alice", "bob_address", "bob", "device_id", 1,
        "alice_registration_id", 11, "bob_registration_id", 22, "alice_identity", junk,
        "bob_identity", junk, "bob_prekey", junk, "bob_signed_prekey", junk, "alice_session", junk,
        "prekey_ciphertext", junk);
    // junk bytes are a bad argument; without the native library, parsing them is already native
    assertEquals(NATIVE ? "MELLERIA_INVALID_ARGUMENT" : "MELLERIA_UNAVAILABLE",
        call("legacyCompatibility", request).code);
    if (!NATIVE) return;
    // From here the session is built with the library directly, from a bundle that has no Kyber
    // prekey.
    IdentityKeyPair aliceId = IdentityKeyPair.generate();
    IdentityKeyPair bobId = IdentityKeyPair.generate();
    PreKeyRecord preKey = new PreKeyRecord(1, Curve.generateKeyPair());
    ECKeyPair signed = Curve.generateKeyPair();
    SignedPreKeyRecord signedPreKey = new SignedPreKeyRecord(2, 0, signed,
        Curve.calculateSignature(bobId.getPrivateKey(), signed.getPublicKey().serialize()));
    InMemorySignalProtocolStore aliceStore = new InMemorySignalProtocolStore(aliceId, 11);
    SignalProtocolAddress bob = new SignalProtocolAddress("bob", 1);
    // Registration id 22, prekey id 1 and signed prekey id 2 match bob_registration_id and the ids
    // of the records passed in below.
    new SessionBuilder(aliceStore, bob).process(new PreKeyBundle(22, 1, 1,
        preKey.getKeyPair().getPublicKey(), 2, signed.getPublicKey(), signedPreKey.getSignature(),
        bobId.getPublicKey()));
    // Alice's first message after processing the bundle is a prekey message, sent as
    // prekey_ciphertext.
    byte[] ciphertext = new SessionCipher(aliceStore, bob).encrypt("old peer".getBytes()).serialize();
    // putAll replaces the junk values and keeps the other keys, such as the addresses and the
    // registration ids.
    request.putAll(args("alice_identity", aliceId.serialize(), "bob_identity", bobId.serialize(),
        "bob_prekey", preKey.serialize(), "bob_signed_prekey", signedPreKey.serialize(),
        "alice_session", aliceStore.loadSession(bob).serialize(), "prekey_ciphertext", ciphertext));
    Map<String, Object> out = ok(call("legacyCompatibility", request));
    assertEquals(true, out.get("parsed"));
    assertArrayEquals("old peer".getBytes(), (byte[]) out.get("p2p_plaintext"));
  }

  @Test
  public void argumentErrorsAndUnknownMethods() {
    // The reply is read without ok, so capabilities must succeed on every architecture.
    assertEquals(true, m(call("capabilities", args()).value).get("protocol"));
    assertEquals("MELLERIA_INVALID_ARGUMENT",
        call("sign", args("private_key", new byte[32], "message", new byte[0])).code);
    // Both argument errors are expected on every architecture, so arguments are checked before any
    // native work.
    assertEquals("MELLERIA_INVALID_ARGUMENT", call("createSenderKey", args("sender_name", "")).code);
    assertEquals("MELLERIA_INVALID_ARGUMENT", call("generatePreKeys", args("start", 1, "count", 0)).code);
    assertEquals("notImplemented", call("noSuchMethod", args()).status);
    // A null method name is answered notImplemented rather than raising an exception.
    assertEquals("notImplemented", call(null, args()).status);
  }
}
