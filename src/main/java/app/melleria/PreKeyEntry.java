package app.melleria;

import org.signal.libsignal.protocol.state.PreKeyRecord;

/**
 * A parsed record and the id it is stored under.
 */
public final class PreKeyEntry {
  public final int id;
  public final PreKeyRecord record;

  public PreKeyEntry(int id, PreKeyRecord record) {
    this.id = id;
    this.record = record;
  }
}
