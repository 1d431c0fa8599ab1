package at.allaza.ie;

/**
 * Thrown when an invalid range is created.
 */
public class InvalidRangeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public InvalidRangeException(String message) {
    // The message is the only detail kept about the rejected range.
    super(message);
  }

}
