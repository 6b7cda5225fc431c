package app.melleria;

import org.signal.libsignal.protocol.state.KyberPreKeyRecord;

/**
 * A parsed record and the id it is stored under.
 */
public final class KyberPreKeyEntry {
  public final int id;
  public final KyberPreKeyRecord record;

  public KyberPreKeyEntry(int id, KyberPreKeyRecord record) {
    this.id = id;
    this.record = record;
  }
}
