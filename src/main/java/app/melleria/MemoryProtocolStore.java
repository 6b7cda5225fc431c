package app.melleria;

import java.util.ArrayList;
import java.util.List;

import org.signal.libsignal.protocol.IdentityKey;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.InvalidKeyException;
import org.signal.libsignal.protocol.InvalidMessageException;
import org.signal.libsignal.protocol.InvalidSessionException;
import org.signal.libsignal.protocol.SignalProtocolAddress;
import org.signal.libsignal.protocol.state.SessionRecord;
import org.signal.libsignal.protocol.state.impl.InMemorySignalProtocolStore;

/**
 * A protocol store that lives for one call: it is seeded from the caller's session and remote
 * identity bytes, and hands the updated state back as bytes. It records which one-time prekeys
 * the library used up, so the caller can drop them.
 */
public final class MemoryProtocolStore extends InMemorySignalProtocolStore {
  private final List<Integer> removedPreKeyIds = new ArrayList<>();

  public MemoryProtocolStore(IdentityKeyPair identityKeyPair, int registrationId) {
    super(identityKeyPair, registrationId);
  }

  /**
   * Either argument may be null, and then nothing is stored for it. Bytes the library cannot read
   * are a bad argument; for a session it throws the unchecked InvalidSessionException.
   */
  public void importState(SignalProtocolAddress address, byte[] session, byte[] remoteIdentity) {
    try {
      if (session != null) {
        storeSession(address, new SessionRecord(session));
      }
      if (remoteIdentity != null) {
        saveIdentity(address, new IdentityKey(remoteIdentity));
      }
    } catch (InvalidMessageException | InvalidSessionException | InvalidKeyException e) {
      throw MelleriaPlugin.invalidArgument();
    }
  }

  // A null record means no session: whatever was stored for the address is dropped.
  @Override
  public void storeSession(SignalProtocolAddress address, SessionRecord record) {
    if (record == null) {
      deleteSession(address);
    } else {
      super.storeSession(address, record);
    }
  }

  @Override
  public void removePreKey(int preKeyId) {
    removedPreKeyIds.add(preKeyId);
    super.removePreKey(preKeyId);
  }

  public List<Integer> removedPreKeyIds() {
    return new ArrayList<>(removedPreKeyIds);
  }

  public byte[] requireSession(SignalProtocolAddress address) {
    SessionRecord record = containsSession(address) ? loadSession(address) : null;
    if (record == null) {
      throw new PluginException("MELLERIA_NO_SESSION", "session missing");
    }
    return record.serialize();
  }

  // The 33-byte serialized public key, the same form "remote_identity" is passed in.
  public byte[] requireRemoteIdentity(SignalProtocolAddress address) {
    IdentityKey identity = getIdentity(address);
    if (identity == null) {
      throw new PluginException("MELLERIA_NO_SESSION", "remote identity missing");
    }
    return identity.serialize();
  }
}
