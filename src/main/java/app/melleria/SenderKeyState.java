package app.melleria;

import java.util.UUID;

import org.signal.libsignal.protocol.SignalProtocolAddress;

/**
 * The sender key arguments of one call. The record is null when absent.
 */
public final class SenderKeyState {
  public final SignalProtocolAddress address;
  public final UUID distributionId;
  public final byte[] record;

  public SenderKeyState(SignalProtocolAddress address, UUID distributionId, byte[] record) {
    this.address = address;
    this.distributionId = distributionId;
    this.record = record;
  }
}
