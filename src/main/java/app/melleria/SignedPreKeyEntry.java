package app.melleria;

import org.signal.libsignal.protocol.state.SignedPreKeyRecord;

/**
 * A parsed record and the id it is stored under.
 */
public final class SignedPreKeyEntry {
  public final int id;
  public final SignedPreKeyRecord record;

  public SignedPreKeyEntry(int id, SignedPreKeyRecord record) {
    this.id = id;
    this.record = record;
  }
}
