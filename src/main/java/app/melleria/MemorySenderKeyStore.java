package app.melleria;

import java.util.UUID;

import org.signal.libsignal.protocol.InvalidMessageException;
import org.signal.libsignal.protocol.SignalProtocolAddress;
import org.signal.libsignal.protocol.groups.state.InMemorySenderKeyStore;
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord;

/**
 * A sender key store that lives for one call: it is seeded from the caller's record bytes and
 * hands the updated record back as bytes.
 */
public final class MemorySenderKeyStore extends InMemorySenderKeyStore {
  public void put(SignalProtocolAddress address, UUID distributionId, byte[] record) {
    try {
      storeSenderKey(address, distributionId, new SenderKeyRecord(record));
    } catch (InvalidMessageException e) {
      throw new PluginException("MELLERIA_INVALID_ARGUMENT", "invalid sender key record");
    }
  }

  public byte[] require(SignalProtocolAddress address, UUID distributionId) {
    SenderKeyRecord record = loadSenderKey(address, distributionId);
    if (record == null) {
      throw new PluginException("MELLERIA_NO_SESSION", "sender key session missing");
    }
    return record.serialize();
  }
}
