package app.melleria;

import org.signal.libsignal.protocol.IdentityKeyPair;

/**
 * The session arguments of one call, as read and checked by readSessionState. The session and the
 * remote identity are null when absent.
 */
public final class SessionState {
  public final IdentityKeyPair identityKeyPair;
  public final int registrationId;
  public final String remoteName;
  public final int remoteDeviceId;
  public final byte[] session;
  public final byte[] remoteIdentity;

  public SessionState(IdentityKeyPair identityKeyPair, int registrationId, String remoteName,
      int remoteDeviceId, byte[] session, byte[] remoteIdentity) {
    this.identityKeyPair = identityKeyPair;
    this.registrationId = registrationId;
    this.remoteName = remoteName;
    this.remoteDeviceId = remoteDeviceId;
    this.session = session;
    this.remoteIdentity = remoteIdentity;
  }
}
