package app.melleria;

/**
 * An error the channel answers with: the code and message go back to the caller as they are.
 */
public final class PluginException extends RuntimeException {
  public final String code;
  public final String message;

  public PluginException(String code, String message) {
    super(code + ": " + message);
    this.code = code;
    this.message = message;
  }
}
