/*
 * Exposes libsignal key generation, XEdDSA signing, pairwise sessions and group sender keys to a
 * method-channel caller, with onMethodCall sending each method name to one operation. Nothing is
 * kept between calls. Readers such as readBytes, readInt, readSessionState and readSenderKeyState
 * validate the arguments, and fresh in-memory stores are seeded from the supplied records.
 * libsignal then does the work, and the results come back as maps of serialized bytes. Validation
 * failures are PluginException values with code MELLERIA_INVALID_ARGUMENT, which onMethodCall
 * reports as channel errors.
 */
package app.melleria;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;

import n6.MethodCall;
import n6.MethodCallHandler;
import n6.Result;

import org.signal.libsignal.protocol.DuplicateMessageException;
import org.signal.libsignal.protocol.IdentityKey;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.InvalidKeyException;
import org.signal.libsignal.protocol.InvalidKeyIdException;
import org.signal.libsignal.protocol.InvalidMessageException;
import org.signal.libsignal.protocol.InvalidSessionException;
import org.signal.libsignal.protocol.InvalidVersionException;
import org.signal.libsignal.protocol.LegacyMessageException;
import org.signal.libsignal.protocol.NoSessionException;
import org.signal.libsignal.protocol.SessionBuilder;
import org.signal.libsignal.protocol.SessionCipher;
import org.signal.libsignal.protocol.SignalProtocolAddress;
import org.signal.libsignal.protocol.UntrustedIdentityException;
import org.signal.libsignal.protocol.ecc.Curve;
import org.signal.libsignal.protocol.ecc.ECKeyPair;
import org.signal.libsignal.protocol.ecc.ECPrivateKey;
import org.signal.libsignal.protocol.ecc.ECPublicKey;
import org.signal.libsignal.protocol.groups.GroupCipher;
import org.signal.libsignal.protocol.groups.GroupSessionBuilder;
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord;
import org.signal.libsignal.protocol.kem.KEMKeyPair;
import org.signal.libsignal.protocol.kem.KEMKeyType;
import org.signal.libsignal.protocol.kem.KEMPublicKey;
import org.signal.libsignal.protocol.message.CiphertextMessage;
import org.signal.libsignal.protocol.message.PreKeySignalMessage;
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage;
import org.signal.libsignal.protocol.message.SenderKeyMessage;
import org.signal.libsignal.protocol.message.SignalMessage;
import org.signal.libsignal.protocol.state.KyberPreKeyRecord;
import org.signal.libsignal.protocol.state.PreKeyBundle;
import org.signal.libsignal.protocol.state.PreKeyRecord;
import org.signal.libsignal.protocol.state.SessionRecord;
import org.signal.libsignal.protocol.state.SignedPreKeyRecord;
import org.signal.libsignal.protocol.util.KeyHelper;

/**
 * Method-channel entry point for the melleria operations. Each call builds its stores fresh from
 * the arguments and returns any updated state, so the caller must persist every returned record or
 * session.
 */
public final class MelleriaPlugin implements MethodCallHandler {
  /**
   * Shared handler instance. The class has no mutable fields, so one instance can serve every
   * call.
   */
  public static final MelleriaPlugin INSTANCE = new MelleriaPlugin();
  /**
   * Zero-length array that legacyCompatibility returns as sender_key_plaintext, because it
   * decrypts no sender key message.
   */
  public static final byte[] EMPTY_BYTES = new byte[0];

  @Override
  public final void onMethodCall(MethodCall call, Result result) {
    // A null method name skips the switch and ends in notImplemented, the same as a name with no
    // case.
    String method = call.method;
    try {
      if (method != null) {
        switch (method) {
          case "capabilities": {
            Map<String, Object> capabilitiesMap = getCapabilities();
            result.success(capabilitiesMap);
            return;
          }
          case "verify": {
            // Each byte argument read here is capped at 262144 bytes. For calls through this
            // handler that cap binds before the 1048576 limit inside verifySignature.
            byte[] publicKeyBytes = readBytes(call, "public_key", 262144);
            byte[] messageBytes = readBytes(call, "message", 262144);
            byte[] signatureBytes = readBytes(call, "signature", 262144);
            boolean isVerified = verifySignature(publicKeyBytes, messageBytes, signatureBytes);
            result.success(isVerified);
            return;
          }
          case "sign": {
            byte[] privateKeyBytes = readBytes(call, "private_key", 262144);
            byte[] messageBytes = readBytes(call, "message", 262144);
            byte[] signature = signWithPrivateKey(privateKeyBytes, messageBytes);
            result.success(signature);
            return;
          }
          case "signIdentity": {
            byte[] identityKeyPairBytes = readBytes(call, "identity_key_pair", 262144);
            byte[] messageBytes = readBytes(call, "message", 262144);
            byte[] signature = signIdentity(identityKeyPairBytes, messageBytes);
            result.success(signature);
            return;
          }
          case "generateIdentity": {
            Map<String, Object> identityMap = generateIdentity();
            result.success(identityMap);
            return;
          }
          case "generatePreKeys": {
            // readInt only truncates. Range checks such as positive start and count 1 to 200
            // happen inside generatePreKeys.
            int start = readInt(call, "start");
            int count = readInt(call, "count");
            ArrayList<Map<String, Object>> preKeysList = generatePreKeys(start, count);
            result.success(preKeysList);
            return;
          }
          case "generatePreKeyStore": {
            int count = readInt(call, "count");
            Map<String, Object> preKeyStoreMap = generatePreKeyStore(count);
            result.success(preKeyStoreMap);
            return;
          }
          case "generateKyberPreKey": {
            byte[] identityKeyPairBytes = readBytes(call, "identity_key_pair", 262144);
            int id = readInt(call, "id");
            Map<String, Object> kyberPreKeyMap = generateKyberPreKey(identityKeyPairBytes, id);
            result.success(kyberPreKeyMap);
            return;
          }
          case "inspectPreKeyStore": {
            Map<String, Object> inspectPreKeyStoreMap = inspectPreKeyStore(call);
            result.success(inspectPreKeyStoreMap);
            return;
          }
          case "createSenderKey": {
            Map<String, Object> createSenderKeyMap = createSenderKey(call);
            result.success(createSenderKeyMap);
            return;
          }
          case "processSenderKeyDistribution": {
            Map<String, Object> processSenderKeyDistributionMap =
                processSenderKeyDistribution(call);
            result.success(processSenderKeyDistributionMap);
            return;
          }
          case "encryptSenderKey": {
            Map<String, Object> encryptSenderKeyMap = encryptSenderKey(call);
            result.success(encryptSenderKeyMap);
            return;
          }
          case "decryptSenderKey": {
            Map<String, Object> decryptSenderKeyMap = decryptSenderKey(call);
            result.success(decryptSenderKeyMap);
            return;
          }
          case "processPreKeyBundle": {
            Map<String, Object> processPreKeyBundleMap = processPreKeyBundle(call);
            result.success(processPreKeyBundleMap);
            return;
          }
          case "encryptSession": {
            Map<String, Object> encryptSessionMap = encryptSession(call);
            result.success(encryptSessionMap);
            return;
          }
          case "decryptSession": {
            Map<String, Object> decryptSessionMap = decryptSession(call);
            result.success(decryptSessionMap);
            return;
          }
          case "legacyCompatibility": {
            Map<String, Object> legacyCompatibilityMap = legacyCompatibility(call);
            result.success(legacyCompatibilityMap);
            return;
          }
        }
      }
      result.notImplemented();
    } catch (PluginException exception) {
      String code = exception.code;
      result.error(code, exception.message, null);
    } catch (UnsatisfiedLinkError | NoClassDefFoundError error) {
      String code = "MELLERIA_UNAVAILABLE";
      String message = "melleria native library unavailable";
      result.error(code, message, null);
    } catch (Throwable throwable) {
      String type = method + ": " + throwable.getClass().getSimpleName() + ": " +
          (throwable.getMessage() == null ? "no message" : throwable.getMessage());
      String code = "MELLERIA_NATIVE_ERROR";
      result.error(code, type, null);
    }
  }

  /**
   * Signs with a raw 32-byte private key using Curve.calculateSignature. Any other length, or
   * bytes the library rejects as a key, become MELLERIA_INVALID_ARGUMENT. The message must be 1 to
   * 1048576 bytes.
   */
  public static byte[] signWithPrivateKey(byte[] privateKeyBytes, byte[] messageBytes) {
    if (privateKeyBytes.length != 32) {
      throw invalidArgument();
    }
    checkBytes(messageBytes, 1048576);
    try {
      ECPrivateKey privateKey = new ECPrivateKey(privateKeyBytes);
      return Curve.calculateSignature(privateKey, messageBytes);
    } catch (InvalidKeyException e) {
      throw invalidArgument();
    }
  }

  /**
   * Like signWithPrivateKey, but the private half comes from a serialized IdentityKeyPair. That
   * pair must parse, or the call fails as an invalid argument before the message is checked.
   */
  public static byte[] signIdentity(byte[] identityKeyPairBytes, byte[] messageBytes)
      throws InvalidKeyException {
    IdentityKeyPair identityKeyPair = deserializeIdentityKeyPair(identityKeyPairBytes);
    checkBytes(messageBytes, 1048576);
    return Curve.calculateSignature(identityKeyPair.getPrivateKey(), messageBytes);
  }

  /**
   * Checks shape before parsing: the key must pass checkPublicKey and the signature must be
   * exactly 64 bytes. Malformed input is therefore an error, and false means the inputs were well
   * formed but did not verify.
   */
  public static boolean verifySignature(byte[] publicKeyBytes, byte[] messageBytes,
      byte[] signatureBytes) {
    checkPublicKey(publicKeyBytes);
    if (signatureBytes.length != 64) {
      throw invalidArgument();
    }
    checkBytes(messageBytes, 1048576);
    try {
      ECPublicKey publicKey = new ECPublicKey(publicKeyBytes);
      return Curve.verifySignature(publicKey, messageBytes, signatureBytes);
    } catch (InvalidKeyException e) {
      throw invalidArgument();
    }
  }

  /**
   * Fixed map the caller can query before using other methods. The protocol, sender_key and xeddsa
   * flags are constant true values.
   */
  public static Map<String, Object> getCapabilities() {
    return MapsKt.mapOf(
        new Pair("version", "0.74.1"),
        new Pair("upstream_commit", "fd34ab35ce21d1133ff254a44a7060a3ef72cf1b"),
        new Pair("protocol", true),
        new Pair("sender_key", true),
        new Pair("xeddsa", true));
  }

  /**
   * Wraps a fresh Curve key pair as an identity. The map carries the serialized pair for later
   * identity_key_pair arguments, the private key in the 32-byte form signWithPrivateKey accepts,
   * and the public key in the 33-byte form checkPublicKey expects.
   */
  public static Map<String, Object> generateIdentity() {
    ECKeyPair nativeKeyPair = Curve.generateKeyPair();
    IdentityKeyPair identityKeyPair =
        new IdentityKeyPair(new IdentityKey(nativeKeyPair.getPublicKey()),
            nativeKeyPair.getPrivateKey());
    return MapsKt.mapOf(
        new Pair("serialized_identity_key_pair", identityKeyPair.serialize()),
        new Pair("private_key", identityKeyPair.getPrivateKey().serialize()),
        new Pair("public_key", identityKeyPair.getPublicKey().getPublicKey().serialize()));
  }

  /**
   * The identity must deserialize and the id must be positive before any key is generated. The
   * identity private key then signs the serialized Kyber-1024 public key so a peer can check it,
   * and the record is stamped with the current time.
   */
  public static Map<String, Object> generateKyberPreKey(byte[] identityKeyPairBytes, int id)
      throws InvalidKeyException {
    IdentityKeyPair identityKeyPair = deserializeIdentityKeyPair(identityKeyPairBytes);
    checkPositive(id);
    KEMKeyPair kyberKeyPair = KEMKeyPair.generate(KEMKeyType.KYBER_1024);
    byte[] signature = Curve.calculateSignature(identityKeyPair.getPrivateKey(),
        kyberKeyPair.getPublicKey().serialize());
    KyberPreKeyRecord record =
        new KyberPreKeyRecord(id, System.currentTimeMillis(), kyberKeyPair, signature);
    return kyberPreKeyToMap(record);
  }

  /**
   * Makes count one-time prekeys with consecutive ids, each with its own new key pair. For
   * example, start 100 and count 3 give ids 100, 101 and 102. count must be 1 to 200 and start
   * must be positive.
   */
  public static ArrayList<Map<String, Object>> generatePreKeys(int start, int count) {
    checkPositive(start);
    if (1 > count || count >= 201) {
      throw invalidArgument();
    }
    // the last id, start + count - 1, must not overflow
    if (start > Integer.MIN_VALUE - count) {
      throw invalidArgument();
    }
    // until(0, count) yields the offsets 0 to count - 1, which are added to start.
    Iterable<Integer> range = RangesKt.until(0, count);
    ArrayList<Map<String, Object>> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
    Iterator<Integer> iterator = range.iterator();
    while (iterator.hasNext()) {
      int index = iterator.next();
      list.add(preKeyToMap(new PreKeyRecord(start + index, Curve.generateKeyPair())));
    }
    return list;
  }

  /**
   * Builds a complete starting key set in one call. It holds a new identity, a random registration
   * id, and a signed prekey and a Kyber prekey that both have id 1 and are signed by the identity
   * key. It also holds count one-time prekeys numbered 1 to count. The map uses the same keys as
   * inspectPreKeyStore, so either result can be stored the same way.
   */
  public static Map<String, Object> generatePreKeyStore(int count) throws InvalidKeyException {
    if (1 > count || count >= 201) {
      throw invalidArgument();
    }
    ECKeyPair identityKeyPair = Curve.generateKeyPair();
    IdentityKeyPair identityKeyPair2 = new IdentityKeyPair(new IdentityKey(identityKeyPair.getPublicKey()), identityKeyPair.getPrivateKey());
    int registrationId = KeyHelper.generateRegistrationId(false);
    ECKeyPair signedPreKeyPair = Curve.generateKeyPair();
    ECPublicKey signedPreKeyPublicKey = signedPreKeyPair.getPublicKey();
    // The signature covers the serialized public key, which is the form a peer checks in a prekey
    // bundle.
    byte[] signedPreKeySignature = Curve.calculateSignature(identityKeyPair2.getPrivateKey(), signedPreKeyPublicKey.serialize());
    SignedPreKeyRecord signedPreKeyRecord = new SignedPreKeyRecord(1, System.currentTimeMillis(), signedPreKeyPair, signedPreKeySignature);
    KEMKeyPair kyberKeyPair = KEMKeyPair.generate(KEMKeyType.KYBER_1024);
    KEMPublicKey kyberPublicKey = kyberKeyPair.getPublicKey();
    byte[] kyberSignature = Curve.calculateSignature(identityKeyPair2.getPrivateKey(), kyberPublicKey.serialize());
    KyberPreKeyRecord kyberPreKeyRecord = new KyberPreKeyRecord(1, System.currentTimeMillis(), kyberKeyPair, kyberSignature);
    Iterable<Integer> range = RangesKt.until(0, count);
    ArrayList<Map<String, Object>> preKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
    Iterator<Integer> iterator = range.iterator();
    while (iterator.hasNext()) {
      int index = iterator.next();
      ECKeyPair preKeyPair = Curve.generateKeyPair();
      PreKeyRecord preKeyRecord = new PreKeyRecord(index + 1, preKeyPair);
      preKeys.add(preKeyToMap(preKeyRecord));
    }
    return MapsKt.mapOf(
        new Pair("identity_key_pair", identityKeyPair2.serialize()),
        new Pair("identity_public_key", identityKeyPair2.getPublicKey().getPublicKey().serialize()),
        new Pair("registration_id", Integer.valueOf(registrationId)),
        new Pair("signed_prekey", signedPreKeyToMap(signedPreKeyRecord)),
        new Pair("kyber_prekey", kyberPreKeyToMap(kyberPreKeyRecord)),
        new Pair("prekeys", preKeys));
  }

  /**
   * Rebuilds the public view of a stored key set from its records. The identity and registration
   * id are echoed back after validation. Only the newest signed prekey and the newest Kyber prekey
   * are returned, and every one-time prekey is listed in the input map's iteration order.
   */
  public static Map<String, Object> inspectPreKeyStore(MethodCall call) {
    IdentityKeyPair identityKeyPair =
        deserializeIdentityKeyPair(readBytes(call, "identity_key_pair", 262144));
    int registrationId = readInt(call, "registration_id");
    // Accepted local registration ids are 1 to 16380.
    if (1 > registrationId || registrationId >= 16381) {
      throw invalidArgument();
    }
    Map<Integer, SignedPreKeyEntry> signedPreKeys = parseSignedPreKeys(readMap(call, "signed_prekeys"));
    Map<Integer, KyberPreKeyEntry> kyberPreKeys = parseKyberPreKeys(readMap(call, "kyber_prekeys"));
    Map<Integer, PreKeyEntry> preKeys = parsePreKeys(readMap(call, "prekeys"));
    // A publishable set needs at least one signed prekey and one Kyber prekey. The one-time prekey
    // map may be empty.
    if (signedPreKeys.isEmpty() || kyberPreKeys.isEmpty()) {
      throw invalidArgument();
    }
    Pair[] pairs = new Pair[6];
    pairs[0] = new Pair("identity_key_pair", identityKeyPair.serialize());
    pairs[1] = new Pair("identity_public_key", identityKeyPair.getPublicKey().getPublicKey().serialize());
    pairs[2] = new Pair("registration_id", registrationId);

    // the signed prekey with the highest id, the first one on ties
    Iterator<Map.Entry<Integer, SignedPreKeyEntry>> signedIterator = signedPreKeys.entrySet().iterator();
    if (!signedIterator.hasNext()) {
      throw new NoSuchElementException();
    }
    Map.Entry<Integer, SignedPreKeyEntry> latestSignedPreKey = signedIterator.next();
    while (signedIterator.hasNext()) {
      Map.Entry<Integer, SignedPreKeyEntry> entry = signedIterator.next();
      // Ids compare as unboxed ints, so signed prekeys with ids 3, 9 and 5 select 9.
      if (latestSignedPreKey.getKey() < entry.getKey()) {
        latestSignedPreKey = entry;
      }
    }
    // The record comes from the parsed entry, so the returned id, public key and signature all
    // describe that stored record.
    pairs[3] = new Pair("signed_prekey", signedPreKeyToMap(latestSignedPreKey.getValue().record));

    // the kyber prekey with the highest id, the first one on ties
    Iterator<Map.Entry<Integer, KyberPreKeyEntry>> kyberIterator = kyberPreKeys.entrySet().iterator();
    if (!kyberIterator.hasNext()) {
      throw new NoSuchElementException();
    }
    Map.Entry<Integer, KyberPreKeyEntry> latestKyberPreKey = kyberIterator.next();
    while (kyberIterator.hasNext()) {
      Map.Entry<Integer, KyberPreKeyEntry> entry = kyberIterator.next();
      // Same selection as for signed prekeys, applied independently, so the chosen Kyber id need
      // not match the chosen signed id.
      if (latestKyberPreKey.getKey() < entry.getKey()) {
        latestKyberPreKey = entry;
      }
    }
    pairs[4] = new Pair("kyber_prekey", kyberPreKeyToMap(latestKyberPreKey.getValue().record));

    ArrayList<Map<String, Object>> preKeyList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(preKeys.values(), 10));
    for (PreKeyEntry entry : preKeys.values()) {
      preKeyList.add(preKeyToMap(entry.record));
    }
    pairs[5] = new Pair("prekeys", preKeyList);
    return MapsKt.mapOf(pairs);
  }

  /**
   * Creates or extends this sender's own chain for one distribution id. A supplied prior record
   * seeds the store, so the builder starts from that state instead of an empty one. The
   * distribution message returned here is what other members pass to processSenderKeyDistribution.
   */
  public final Map<String, Object> createSenderKey(MethodCall call) {
    SenderKeyState state = readSenderKeyState(call, false);
    SignalProtocolAddress address = state.address;
    UUID distributionId = state.distributionId;
    MemorySenderKeyStore store = new MemorySenderKeyStore();
    if (state.record != null) {
      store.put(address, distributionId, state.record);
    }
    SenderKeyDistributionMessage distributionMessage;
    try {
      distributionMessage = new GroupSessionBuilder(store).create(address, distributionId);
    } catch (Exception exception) {
      throw new PluginException("MELLERIA_NATIVE_ERROR", "sender key create failed");
    }
    // Confirms the message is tagged with the requested distribution id before it is handed out.
    if (!Objects.equals(distributionMessage.getDistributionId(), distributionId)) {
      throw new PluginException("MELLERIA_DISTRIBUTION_ID_MISMATCH", "distribution id mismatch");
    }
    // require reads back the record written during create. The caller needs it for
    // encryptSenderKey.
    return MapsKt.mapOf(
        new Pair("sender_key_record", store.require(address, distributionId)),
        new Pair("distribution_message", distributionMessage.serialize()));
  }

  /**
   * Installs another member's sender key from that member's distribution message. The message is
   * parsed and its distribution id compared with the requested one before any store is built. A
   * message for another distribution is therefore rejected before any state changes. The returned
   * record is the one to pass to decryptSenderKey for that sender.
   */
  public final Map<String, Object> processSenderKeyDistribution(MethodCall call) {
    SenderKeyState state = readSenderKeyState(call, false);
    SignalProtocolAddress address = state.address;
    UUID distributionId = state.distributionId;
    byte[] distributionMessageBytes = readBytes(call, "distribution_message", 262144);
    SenderKeyDistributionMessage distributionMessage;
    try {
      distributionMessage = new SenderKeyDistributionMessage(distributionMessageBytes);
    } catch (InvalidMessageException | InvalidVersionException | LegacyMessageException | InvalidKeyException e) {
      throw new PluginException("MELLERIA_INVALID_MESSAGE", "distribution message invalid");
    }
    if (!Objects.equals(distributionMessage.getDistributionId(), distributionId)) {
      throw new PluginException("MELLERIA_DISTRIBUTION_ID_MISMATCH", "distribution id mismatch");
    }
    MemorySenderKeyStore store = new MemorySenderKeyStore();
    if (state.record != null) {
      store.put(address, distributionId, state.record);
    }
    // Processing writes the received key into the store under the sender address and the message's
    // distribution id, which matches the requested id after the check above.
    new GroupSessionBuilder(store).process(address, distributionMessage);
    return MapsKt.mapOf(new Pair("sender_key_record", store.require(address, distributionId)));
  }

  /**
   * Needs an existing record, so createSenderKey must run first for this sender and distribution
   * id. The record read back after encryption replaces the one passed in.
   */
  public final Map<String, Object> encryptSenderKey(MethodCall call) {
    SenderKeyState state = readSenderKeyState(call, true);
    byte[] plaintext = readBytes(call, "plaintext", 1048576);
    MemorySenderKeyStore store = new MemorySenderKeyStore();
    SignalProtocolAddress address = state.address;
    UUID distributionId = state.distributionId;
    store.put(address, distributionId, state.record);
    CiphertextMessage ciphertextMessage;
    try {
      ciphertextMessage = new GroupCipher(store, address).encrypt(distributionId, plaintext);
    } catch (NoSessionException e) {
      throw new PluginException("MELLERIA_NO_SESSION", "sender key session missing");
    }
    SenderKeyMessage senderKeyMessage;
    try {
      // Re-parses the output as a SenderKeyMessage to read its distribution id and return it in
      // serialized form.
      senderKeyMessage = new SenderKeyMessage(ciphertextMessage.serialize());
    } catch (InvalidMessageException | InvalidVersionException | LegacyMessageException e) {
      throw new PluginException("MELLERIA_NATIVE_ERROR", "sender key ciphertext invalid");
    }
    if (!Objects.equals(senderKeyMessage.getDistributionId(), distributionId)) {
      throw new PluginException("MELLERIA_DISTRIBUTION_ID_MISMATCH", "distribution id mismatch");
    }
    return MapsKt.mapOf(
        new Pair("sender_key_record", store.require(address, distributionId)),
        new Pair("ciphertext", senderKeyMessage.serialize()));
  }

  /**
   * Parses the ciphertext and checks its distribution id, then decrypts with the supplied record
   * for that sender. Missing-session, duplicate and malformed messages each get their own error
   * code. The returned record should replace the stored one.
   */
  public final Map<String, Object> decryptSenderKey(MethodCall call) {
    SenderKeyState state = readSenderKeyState(call, true);
    SignalProtocolAddress address = state.address;
    UUID distributionId = state.distributionId;
    byte[] ciphertextBytes = readBytes(call, "ciphertext", 1048576);
    SenderKeyMessage senderKeyMessage;
    try {
      senderKeyMessage = new SenderKeyMessage(ciphertextBytes);
    } catch (InvalidMessageException | InvalidVersionException | LegacyMessageException e) {
      throw new PluginException("MELLERIA_INVALID_MESSAGE", "sender key ciphertext invalid");
    }
    if (!Objects.equals(senderKeyMessage.getDistributionId(), distributionId)) {
      throw new PluginException("MELLERIA_DISTRIBUTION_ID_MISMATCH", "distribution id mismatch");
    }
    MemorySenderKeyStore store = new MemorySenderKeyStore();
    store.put(address, distributionId, state.record);
    byte[] plaintext;
    try {
      plaintext = new GroupCipher(store, address).decrypt(senderKeyMessage.serialize());
    } catch (NoSessionException e) {
      throw new PluginException("MELLERIA_NO_SESSION", "sender key session missing");
    } catch (DuplicateMessageException e) {
      throw new PluginException("MELLERIA_DUPLICATE_MESSAGE", "duplicate sender key message");
    } catch (InvalidMessageException | LegacyMessageException e) {
      throw new PluginException("MELLERIA_INVALID_MESSAGE", "sender key ciphertext invalid");
    }
    return MapsKt.mapOf(
        new Pair("sender_key_record", store.require(address, distributionId)),
        new Pair("plaintext", plaintext));
  }

  /**
   * Starts a session from a peer's published bundle. Local state comes from readSessionState with
   * session and remote identity optional. Each peer field is checked for presence, range and
   * length before libsignal sees it. Returns the new session and the peer identity as read back
   * from the store.
   */
  public final Map<String, Object> processPreKeyBundle(MethodCall call) throws InvalidKeyException {
    SessionState state = readSessionState(call, false, false);
    int remoteRegistrationId = readInt(call, "remote_registration_id");
    // Accepted remote registration ids are 1 to 16383.
    if (1 > remoteRegistrationId || remoteRegistrationId >= 16384) {
      throw invalidArgument();
    }
    Number remoteDeviceIdNumber = call.argument("remote_device_id");
    // An absent device id means 1, the same default readSessionState applies to this argument.
    int remoteDeviceId = remoteDeviceIdNumber != null ? remoteDeviceIdNumber.intValue() : 1;
    checkDeviceId(remoteDeviceId);
    byte[] remoteIdentityPublicBytes = readBytes(call, "remote_identity_public", 262144);
    checkPublicKey(remoteIdentityPublicBytes);
    IdentityKey remoteIdentityKey = new IdentityKey(remoteIdentityPublicBytes);
    int remoteSignedPreKeyId = readInt(call, "remote_signed_prekey_id");
    checkPositive(remoteSignedPreKeyId);
    byte[] remoteSignedPreKeyPublicBytes = readBytes(call, "remote_signed_prekey_public", 262144);
    checkPublicKey(remoteSignedPreKeyPublicBytes);
    ECPublicKey remoteSignedPreKey = new ECPublicKey(remoteSignedPreKeyPublicBytes);
    byte[] remoteSignedPreKeySigBytes = readBytes(call, "remote_signed_prekey_signature", 262144);
    if (remoteSignedPreKeySigBytes.length != 64) {
      throw invalidArgument();
    }
    int remoteKyberPreKeyId = readInt(call, "remote_kyber_prekey_id");
    checkPositive(remoteKyberPreKeyId);
    byte[] remoteKyberPreKeyPublicBytes = readBytes(call, "remote_kyber_prekey_public", 262144);
    checkBytes(remoteKyberPreKeyPublicBytes, 262144);
    KEMPublicKey remoteKyberPreKey;
    try {
      remoteKyberPreKey = new KEMPublicKey(remoteKyberPreKeyPublicBytes);
    } catch (InvalidKeyException e) {
      throw invalidArgument();
    }
    byte[] remoteKyberPreKeySigBytes = readBytes(call, "remote_kyber_prekey_signature", 262144);
    if (remoteKyberPreKeySigBytes.length != 64) {
      throw invalidArgument();
    }
    Number remotePreKeyIdNumber = call.argument("remote_prekey_id");
    Integer remotePreKeyId =
        remotePreKeyIdNumber != null ? Integer.valueOf(remotePreKeyIdNumber.intValue()) : null;
    byte[] remotePreKeyPublicBytes = readOptionalBytes(this, call, "remote_prekey_public");
    int preKeyId = -1;
    // The one-time prekey is optional, but its id and key must come together. Id 7 with a key
    // gives preKeyId 7. Id 7 without a key passes this block but fails the check below. A key
    // without an id is rejected here, and with neither, -1 and null go into the bundle.
    if (remotePreKeyId != null || remotePreKeyPublicBytes != null) {
      if (remotePreKeyId == null) {
        throw invalidArgument();
      }
      preKeyId = remotePreKeyId;
      checkPositive(preKeyId);
    }
    ECPublicKey remotePreKey = null;
    if (remotePreKeyPublicBytes != null) {
      checkPublicKey(remotePreKeyPublicBytes);
      remotePreKey = new ECPublicKey(remotePreKeyPublicBytes);
    }
    if ((remotePreKey == null) != (preKeyId == -1)) {
      throw invalidArgument();
    }
    PreKeyBundle bundle = new PreKeyBundle(
        remoteRegistrationId,
        remoteDeviceId,
        preKeyId,
        remotePreKey,
        remoteSignedPreKeyId,
        remoteSignedPreKey,
        remoteSignedPreKeySigBytes,
        remoteIdentityKey,
        remoteKyberPreKeyId,
        remoteKyberPreKey,
        remoteKyberPreKeySigBytes);
    SignalProtocolAddress address = new SignalProtocolAddress(state.remoteName, state.remoteDeviceId);
    MemoryProtocolStore protocolStore = new MemoryProtocolStore(state.identityKeyPair, state.registrationId);
    // Seeds the store with any earlier session and recorded remote identity for this address
    // before the builder runs.
    protocolStore.importState(address, state.session, state.remoteIdentity);
    try {
      // libsignal 0.68.1 has no post-quantum ratchet. The Kyber prekey is still used in the initial
      // agreement.
      new SessionBuilder(protocolStore, address).process(bundle);
    } catch (InvalidKeyException e) {
      throw invalidArgument();
    } catch (UntrustedIdentityException e) {
      throw new PluginException("MELLERIA_UNTRUSTED_IDENTITY", "remote identity mismatch");
    }
    return MapsKt.mapOf(
        new Pair("session", protocolStore.requireSession(address)),
        new Pair("remote_identity", protocolStore.requireRemoteIdentity(address)));
  }

  /**
   * Both a session and a remote identity are required. The returned type is the value
   * decryptSession expects back in its type argument, and the returned session replaces the stored
   * one.
   */
  public final Map<String, Object> encryptSession(MethodCall call) throws InvalidKeyException {
    SessionState state = readSessionState(call, true, true);
    byte[] plaintext = readBytes(call, "plaintext", 1048576);
    SignalProtocolAddress address = new SignalProtocolAddress(state.remoteName, state.remoteDeviceId);
    MemoryProtocolStore protocolStore = new MemoryProtocolStore(state.identityKeyPair, state.registrationId);
    protocolStore.importState(address, state.session, state.remoteIdentity);
    CiphertextMessage ciphertext;
    try {
      ciphertext = new SessionCipher(protocolStore, address).encrypt(plaintext);
    } catch (NoSessionException e) {
      throw new PluginException("MELLERIA_NO_SESSION", "session missing");
    } catch (UntrustedIdentityException e) {
      throw new PluginException("MELLERIA_UNTRUSTED_IDENTITY", "remote identity mismatch");
    }
    return MapsKt.mapOf(
        new Pair("type", ciphertext.getType()),
        new Pair("body", ciphertext.serialize()),
        new Pair("session", protocolStore.requireSession(address)),
        new Pair("remote_identity", protocolStore.requireRemoteIdentity(address)));
  }

  /**
   * Decrypts an incoming message after loading every supplied prekey into the store, so a prekey
   * message can find the ids it names. Type 2 parses a SignalMessage and type 3 a
   * PreKeySignalMessage; any other type is rejected, as are empty signed or Kyber prekey maps. It
   * returns the advanced session, the remote identity and removed_prekey_ids as reported by the
   * store.
   */
  public final Map<String, Object> decryptSession(MethodCall call) throws InvalidKeyException {
    SessionState state = readSessionState(call, false, false);
    int type = readInt(call, "type");
    byte[] ciphertextBytes = readBytes(call, "body", 1048576);
    Map<Integer, SignedPreKeyEntry> signedPreKeys = parseSignedPreKeys(readMap(call, "signed_prekeys"));
    Map<Integer, KyberPreKeyEntry> kyberPreKeys = parseKyberPreKeys(readMap(call, "kyber_prekeys"));
    Map<Integer, PreKeyEntry> preKeys = parsePreKeys(readMap(call, "prekeys"));
    if (signedPreKeys.isEmpty() || kyberPreKeys.isEmpty()) {
      throw invalidArgument();
    }
    SignalProtocolAddress address = new SignalProtocolAddress(state.remoteName, state.remoteDeviceId);
    MemoryProtocolStore protocolStore = new MemoryProtocolStore(state.identityKeyPair, state.registrationId);
    protocolStore.importState(address, state.session, state.remoteIdentity);
    for (SignedPreKeyEntry entry : signedPreKeys.values()) {
      protocolStore.storeSignedPreKey(entry.id, entry.record);
    }
    for (KyberPreKeyEntry entry : kyberPreKeys.values()) {
      protocolStore.storeKyberPreKey(entry.id, entry.record);
    }
    for (PreKeyEntry entry : preKeys.values()) {
      protocolStore.storePreKey(entry.id, entry.record);
    }
    byte[] plaintext;
    try {
      SessionCipher cipher = new SessionCipher(protocolStore, address);
      if (type == 2) {
        plaintext = cipher.decrypt(new SignalMessage(ciphertextBytes));
      } else if (type == 3) {
        plaintext = cipher.decrypt(new PreKeySignalMessage(ciphertextBytes));
      } else {
        // This PluginException is not one of the caught types, so it propagates unchanged as
        // MELLERIA_INVALID_ARGUMENT.
        throw invalidArgument();
      }
    } catch (InvalidKeyException e) {
      throw invalidArgument();
    } catch (InvalidVersionException e) {
      throw new PluginException("MELLERIA_INVALID_MESSAGE", "ciphertext version invalid");
    } catch (InvalidMessageException e) {
      throw new PluginException("MELLERIA_INVALID_MESSAGE", "ciphertext invalid");
    } catch (LegacyMessageException e) {
      throw new PluginException("MELLERIA_INVALID_MESSAGE", "legacy ciphertext unsupported");
    } catch (InvalidKeyIdException e) {
      // Raised when the message names a prekey id that is absent from the supplied maps.
      throw new PluginException("MELLERIA_INVALID_MESSAGE", "referenced prekey missing");
    } catch (DuplicateMessageException e) {
      throw new PluginException("MELLERIA_DUPLICATE_MESSAGE", "duplicate ciphertext");
    } catch (NoSessionException e) {
      throw new PluginException("MELLERIA_NO_SESSION", "session missing");
    } catch (UntrustedIdentityException e) {
      throw new PluginException("MELLERIA_UNTRUSTED_IDENTITY", "remote identity mismatch");
    }
    return MapsKt.mapOf(
        new Pair("plaintext", plaintext),
        new Pair("session", protocolStore.requireSession(address)),
        new Pair("remote_identity", protocolStore.requireRemoteIdentity(address)),
        new Pair("removed_prekey_ids", protocolStore.removedPreKeyIds()));
  }

  /**
   * Checks that a prekey message built elsewhere decrypts against the given records. The records
   * are validated first, so malformed record bytes give an invalid-argument error; a message that
   * does not parse or decrypt is a compatibility failure.
   */
  public final Map<String, Object> legacyCompatibility(MethodCall call) {
    // alice_address names the sending address under which the message is decrypted. bob_address
    // still has to pass readString's 1 to 128 character check.
    String aliceAddressName = readString(call, "alice_address");
    readString(call, "bob_address");
    int deviceId = readInt(call, "device_id");
    checkDeviceId(deviceId);
    int aliceRegistrationId = readInt(call, "alice_registration_id");
    checkPositive(aliceRegistrationId);
    int bobRegistrationId = readInt(call, "bob_registration_id");
    checkPositive(bobRegistrationId);
    byte[] aliceIdentityBytes = readBytes(call, "alice_identity", 262144);
    byte[] bobIdentityBytes = readBytes(call, "bob_identity", 262144);
    byte[] bobPreKeyBytes = readBytes(call, "bob_prekey", 262144);
    byte[] bobSignedPreKeyBytes = readBytes(call, "bob_signed_prekey", 262144);
    byte[] aliceSessionBytes = readBytes(call, "alice_session", 262144);
    byte[] bobSessionBytes = readOptionalBytes(this, call, "bob_session");
    byte[] prekeySignalCipherBytes = readBytes(call, "prekey_ciphertext", 1048576);
    
    // Both identities are parsed first, so a bad serialization fails as an invalid argument before
    // any record or message is examined.
    IdentityKeyPair bobIdentityKeyPair = deserializeIdentityKeyPair(bobIdentityBytes);
    deserializeIdentityKeyPair(aliceIdentityBytes);
    
    // These session records are only parsed for validity. Bad bytes give an invalid-argument
    // error, not a compatibility failure.
    try {
      checkBytes(aliceSessionBytes, 262144);
      new SessionRecord(aliceSessionBytes);
    } catch (InvalidMessageException | InvalidSessionException e) {
      throw invalidArgument();
    }
    
    if (bobSessionBytes != null) {
      try {
        checkBytes(bobSessionBytes, 262144);
        new SessionRecord(bobSessionBytes);
      } catch (InvalidMessageException | InvalidSessionException e) {
        throw invalidArgument();
      }
    }
    
    PreKeyRecord preKeyRecord;
    try {
      checkBytes(bobPreKeyBytes, 262144);
      preKeyRecord = new PreKeyRecord(bobPreKeyBytes);
    } catch (InvalidMessageException e) {
      throw invalidArgument();
    }
    // Records are stored under the ids they carry, so the message must reference these ids for
    // decryption to find them.
    int bobPreKeyId = preKeyRecord.getId();
    
    SignedPreKeyRecord signedPreKeyRecord;
    try {
      checkBytes(bobSignedPreKeyBytes, 262144);
      signedPreKeyRecord = new SignedPreKeyRecord(bobSignedPreKeyBytes);
    } catch (InvalidMessageException e) {
      throw invalidArgument();
    }
    int bobSignedPreKeyId = signedPreKeyRecord.getId();
    
    SignalProtocolAddress receiverAddress = new SignalProtocolAddress(aliceAddressName, deviceId);
    MemoryProtocolStore store = new MemoryProtocolStore(bobIdentityKeyPair, bobRegistrationId);
    
    // Only the public half of the alice identity pair is saved, as the identity for the receiver
    // address.
    IdentityKey aliceIdentityKey = new IdentityKey(deserializeIdentityKeyPair(aliceIdentityBytes).getPublicKey().getPublicKey());
    store.saveIdentity(receiverAddress, aliceIdentityKey);
    store.storeSession(receiverAddress, null);
    store.storePreKey(bobPreKeyId, preKeyRecord);
    store.storeSignedPreKey(bobSignedPreKeyId, signedPreKeyRecord);
    
    byte[] plaintext;
    try {
      SessionCipher cipher = new SessionCipher(store, receiverAddress);
      plaintext = cipher.decrypt(new PreKeySignalMessage(prekeySignalCipherBytes));
    } catch (Exception e) {
      throw new PluginException("MELLERIA_COMPATIBILITY_FAILED", "legacy compatibility failed");
    }
    
    // The sender key fields are fixed: support is reported as false and the plaintext is empty.
    return MapsKt.mapOf(
        new Pair("parsed", true),
        new Pair("p2p_plaintext", plaintext),
        new Pair("legacy_sender_key_supported", false),
        new Pair("sender_key_plaintext", EMPTY_BYTES));
  }

  /**
   * Shared reader for pairwise operations. The two flags make the session and the remote identity
   * mandatory. When optional, absent values stay null in the returned SessionState.
   */
  public final SessionState readSessionState(MethodCall call, boolean requireSession,
      boolean requireRemoteIdentity) {
    String remoteName = readString(call, "remote_name");
    if (remoteName.length() == 0 || remoteName.length() > 128) {
      throw invalidArgument();
    }
    Number remoteDeviceIdNumber = call.argument("remote_device_id");
    // remote_device_id may be omitted and then means device 1. When present it must be 1 to 127.
    int remoteDeviceId = remoteDeviceIdNumber != null ? remoteDeviceIdNumber.intValue() : 1;
    checkDeviceId(remoteDeviceId);
    byte[] session = readOptionalBytes(this, call, "session");
    if (session != null) {
      // A session record, when present, must be 1 to 262144 bytes. An empty array is rejected
      // rather than treated as absent.
      checkBytes(session, 262144);
    }
    if (requireSession && session == null) {
      throw invalidArgument();
    }
    byte[] remoteIdentity = readOptionalBytes(this, call, "remote_identity");
    if (remoteIdentity != null) {
      // The remote identity is the bare 33-byte public key, not a serialized IdentityKeyPair.
      checkPublicKey(remoteIdentity);
    }
    if (requireRemoteIdentity && remoteIdentity == null) {
      throw invalidArgument();
    }
    IdentityKeyPair identityKeyPair =
        deserializeIdentityKeyPair(readBytes(call, "identity_key_pair", 262144));
    int registrationId = readInt(call, "registration_id");
    // Accepted local registration ids are 1 to 16380.
    if (1 > registrationId || registrationId >= 16381) {
      throw invalidArgument();
    }
    return new SessionState(identityKeyPair, registrationId, remoteName, remoteDeviceId,
        session, remoteIdentity);
  }

  /**
   * Validates the sender address and distribution id used by every sender key method.
   * distribution_id must be text that UUID.fromString accepts, such as the hyphenated 36-character
   * form. A supplied record is parsed only to reject bad bytes early with its own message. The raw
   * bytes, not the parsed object, go into SenderKeyState.
   */
  public final SenderKeyState readSenderKeyState(MethodCall call, boolean requireRecord) {
    String senderName = readString(call, "sender_name");
    int senderDeviceId = readInt(call, "sender_device_id");
    checkDeviceId(senderDeviceId);
    String distributionIdText = readString(call, "distribution_id");
    UUID distributionId;
    try {
      distributionId = UUID.fromString(distributionIdText);
    } catch (IllegalArgumentException e) {
      throw invalidArgument();
    }
    byte[] record = readOptionalBytes(this, call, "sender_key_record");
    if (record != null) {
      checkBytes(record, 262144);
      try {
        new SenderKeyRecord(record);
      } catch (InvalidMessageException e) {
        throw new PluginException("MELLERIA_INVALID_ARGUMENT", "invalid sender key record");
      }
    }
    if (requireRecord && record == null) {
      throw invalidArgument();
    }
    return new SenderKeyState(new SignalProtocolAddress(senderName, senderDeviceId),
        distributionId, record);
  }

  /**
   * Converts a Kyber record to the map used by the generate and inspect results: id, full record
   * bytes, public key and signature. A record that cannot produce its key pair is reported as a
   * native error.
   */
  public static Map<String, Object> kyberPreKeyToMap(KyberPreKeyRecord record) {
    KEMKeyPair keyPair;
    try {
      keyPair = record.getKeyPair();
    } catch (InvalidKeyException e) {
      throw new PluginException("MELLERIA_NATIVE_ERROR", "kyber prekey decode failed");
    }
    return MapsKt.mapOf(
        new Pair("id", record.getId()),
        new Pair("record", record.serialize()),
        new Pair("public_key", keyPair.getPublicKey().serialize()),
        new Pair("signature", record.getSignature()));
  }

  /**
   * Same map without a signature, because one-time prekey records carry none.
   */
  public static Map<String, Object> preKeyToMap(PreKeyRecord record) {
    ECKeyPair keyPair;
    try {
      keyPair = record.getKeyPair();
    } catch (InvalidKeyException e) {
      throw new PluginException("MELLERIA_NATIVE_ERROR", "prekey decode failed");
    }
    return MapsKt.mapOf(
        new Pair("id", record.getId()),
        new Pair("record", record.serialize()),
        new Pair("public_key", keyPair.getPublicKey().serialize()));
  }

  /**
   * Same map as kyberPreKeyToMap, using the Curve key pair and signature held in the signed prekey
   * record.
   */
  public static Map<String, Object> signedPreKeyToMap(SignedPreKeyRecord record) {
    ECKeyPair keyPair;
    try {
      keyPair = record.getKeyPair();
    } catch (InvalidKeyException e) {
      throw new PluginException("MELLERIA_NATIVE_ERROR", "signed prekey decode failed");
    }
    return MapsKt.mapOf(
        new Pair("id", record.getId()),
        new Pair("record", record.serialize()),
        new Pair("public_key", keyPair.getPublicKey().serialize()),
        new Pair("signature", record.getSignature()));
  }

  /**
   * Parses a map from id to serialized Kyber prekey record and requires 1 to 20 entries. Each key
   * is turned into text and parsed, so "7" and 7 both give id 7; if both appear, the later entry
   * overwrites the earlier one. Each record's own id must equal its key, so key 5 holding a record
   * with id 6 is rejected.
   */
  public static LinkedHashMap<Integer, KyberPreKeyEntry> parseKyberPreKeys(Map<?, ?> map) {
    if (map.isEmpty() || map.size() > 20) {
      throw invalidArgument();
    }
    // Sized from the entry count, with a minimum of 16.
    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(map.entrySet(), 10));
    LinkedHashMap<Integer, KyberPreKeyEntry> entries =
        new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      Integer id = StringsKt.toIntOrNull(String.valueOf(entry.getKey()));
      if (id == null) {
        throw invalidArgument();
      }
      checkPositive(id);
      Object value = entry.getValue();
      byte[] bytes = value instanceof byte[] ? (byte[]) value : null;
      if (bytes == null) {
        throw invalidArgument();
      }
      // Routing the id and bytes through readId and readRecord adds the 262144-byte record cap on
      // top of the checks already made.
      Map recordMap = MapsKt.mapOf(new Pair("id", id), new Pair("record", bytes));
      int recordId = readId(recordMap);
      checkPositive(recordId);
      KyberPreKeyRecord record;
      try {
        record = new KyberPreKeyRecord(readRecord(recordMap));
      } catch (InvalidMessageException e) {
        throw invalidArgument();
      }
      if (record.getId() != recordId) {
        throw invalidArgument();
      }
      entries.put(id, new KyberPreKeyEntry(recordId, record));
    }
    return entries;
  }

  /**
   * Same rules as parseKyberPreKeys for one-time prekeys, except that an empty map is allowed and
   * up to 200 entries are accepted.
   */
  public static LinkedHashMap<Integer, PreKeyEntry> parsePreKeys(Map<?, ?> map) {
    if (map.size() > 200) {
      throw invalidArgument();
    }
    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(map.entrySet(), 10));
    LinkedHashMap<Integer, PreKeyEntry> entries =
        new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      Integer id = StringsKt.toIntOrNull(String.valueOf(entry.getKey()));
      if (id == null) {
        throw invalidArgument();
      }
      checkPositive(id);
      Object value = entry.getValue();
      byte[] bytes = value instanceof byte[] ? (byte[]) value : null;
      if (bytes == null) {
        throw invalidArgument();
      }
      Map recordMap = MapsKt.mapOf(new Pair("id", id), new Pair("record", bytes));
      int recordId = readId(recordMap);
      checkPositive(recordId);
      PreKeyRecord record;
      try {
        record = new PreKeyRecord(readRecord(recordMap));
      } catch (InvalidMessageException e) {
        throw invalidArgument();
      }
      if (record.getId() != recordId) {
        throw invalidArgument();
      }
      entries.put(id, new PreKeyEntry(recordId, record));
    }
    return entries;
  }

  /**
   * Same rules as parseKyberPreKeys for signed prekeys: 1 to 20 entries, keys parsed as positive
   * ints, and each record's id equal to its key.
   */
  public static LinkedHashMap<Integer, SignedPreKeyEntry> parseSignedPreKeys(Map<?, ?> map) {
    if (map.isEmpty() || map.size() > 20) {
      throw invalidArgument();
    }
    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(map.entrySet(), 10));
    LinkedHashMap<Integer, SignedPreKeyEntry> entries =
        new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      Integer id = StringsKt.toIntOrNull(String.valueOf(entry.getKey()));
      if (id == null) {
        throw invalidArgument();
      }
      checkPositive(id);
      Object value = entry.getValue();
      byte[] bytes = value instanceof byte[] ? (byte[]) value : null;
      if (bytes == null) {
        throw invalidArgument();
      }
      Map recordMap = MapsKt.mapOf(new Pair("id", id), new Pair("record", bytes));
      int recordId = readId(recordMap);
      checkPositive(recordId);
      SignedPreKeyRecord record;
      try {
        record = new SignedPreKeyRecord(readRecord(recordMap));
      } catch (InvalidMessageException e) {
        throw invalidArgument();
      }
      if (record.getId() != recordId) {
        throw invalidArgument();
      }
      entries.put(id, new SignedPreKeyEntry(recordId, record));
    }
    return entries;
  }

  /**
   * Rejects absent and empty strings, and strings longer than 128 UTF-16 units. A non-string value
   * fails the cast and is reported by onMethodCall as MELLERIA_NATIVE_ERROR.
   */
  public static String readString(MethodCall call, String key) {
    String value = call.argument(key);
    if (value == null) {
      throw invalidArgument();
    }
    if (value.length() == 0 || value.length() > 128) {
      throw invalidArgument();
    }
    return value;
  }

  /**
   * Required byte argument with a length from 1 to maxLength. An empty array counts as invalid.
   */
  public static byte[] readBytes(MethodCall call, String key, int maxLength) {
    byte[] bytes = call.argument(key);
    if (bytes == null) {
      throw invalidArgument();
    }
    checkBytes(bytes, maxLength);
    return bytes;
  }

  /**
   * Absent means null. A present value must still be 1 to 262144 bytes, so an empty array is
   * rejected rather than treated as absent.
   */
  public static byte[] readOptionalBytes(MelleriaPlugin plugin, MethodCall call, String key) {
    byte[] bytes = call.argument(key);
    if (bytes == null) {
      return null;
    }
    checkBytes(bytes, 262144);
    return bytes;
  }

  /**
   * Accepts any Number and truncates it with intValue. A long 4294967297 becomes 1 and a double
   * 2.9 becomes 2, so callers range-check the result.
   */
  public static int readInt(MethodCall call, String key) {
    Number number = call.argument(key);
    if (number == null) {
      throw invalidArgument();
    }
    return number.intValue();
  }

  /**
   * Rejects an absent or non-map value. The keys and values are checked later by the parsers.
   */
  public static Map<?, ?> readMap(MethodCall call, String key) {
    Object value = call.argument(key);
    if (!(value instanceof Map)) {
      throw invalidArgument();
    }
    return (Map<?, ?>) value;
  }

  /**
   * Reads the record bytes from the id-and-record map built by the prekey parsers, then applies
   * the 262144-byte cap.
   */
  public static byte[] readRecord(Map map) {
    Object value = map.get("record");
    if (!(value instanceof byte[])) {
      throw invalidArgument();
    }
    byte[] bytes = (byte[]) value;
    checkBytes(bytes, 262144);
    return bytes;
  }

  /**
   * Returns the id truncated to int and rejects non-numeric values.
   */
  public static int readId(Map map) {
    Object value = map.get("id");
    if (!(value instanceof Number)) {
      throw invalidArgument();
    }
    return ((Number) value).intValue();
  }

  /**
   * Catches every exception, including the PluginException from checkBytes, so any bad input ends
   * as the same invalid-argument error.
   */
  public static IdentityKeyPair deserializeIdentityKeyPair(byte[] bytes) {
    try {
      checkBytes(bytes, 262144);
      return new IdentityKeyPair(bytes);
    } catch (Exception e) {
      throw invalidArgument();
    }
  }

  /**
   * Lengths from 1 to maxLength pass. For example, with maxLength 64, lengths 1 and 64 pass while
   * 0 and 65 fail.
   */
  public static void checkBytes(byte[] bytes, int maxLength) {
    if (bytes.length == 0 || bytes.length > maxLength) {
      throw invalidArgument();
    }
  }

  /**
   * Accepted device ids are 1 to 127.
   */
  public static void checkDeviceId(int deviceId) {
    if (1 > deviceId || deviceId >= 128) {
      throw invalidArgument();
    }
  }

  /**
   * Rejects zero along with negatives, which includes large numbers that intValue truncation
   * turned negative.
   */
  public static void checkPositive(int value) {
    if (value <= 0) {
      throw invalidArgument();
    }
  }

  // a serialized public key: 33 bytes, starting with the key type 5
  public static void checkPublicKey(byte[] bytes) {
    // Checks shape only. Whether the bytes form a usable curve point is left to the key
    // constructors.
    if (bytes.length != 33) {
      throw invalidArgument();
    }
    if (bytes[0] != 5) {
      throw invalidArgument();
    }
  }

  /**
   * Returns the exception instead of throwing it, so call sites write throw invalidArgument() and
   * the compiler sees the branch end. All validation failures share this one code and message.
   */
  public static PluginException invalidArgument() {
    return new PluginException("MELLERIA_INVALID_ARGUMENT", "invalid melleria arguments");
  }
}
