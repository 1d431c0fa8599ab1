package at.allaza.ie;

/**
 * This exception is thrown by analysis engines. It allows to generically catch
 * exceptions originating in different engines. It extends RuntimeException, in
 * order to avoid the need to denote frequent processing steps to fail.
 */
public class ExtractionException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /* class of the Annotator that threw this exception */
  private Class<? extends Annotator> annotatorClass;

  /**
   * Creates a new exception.
   * 
   * @param message
   *          The message of the exception.
   * @param annotator
   *          The analysis engine throwing the exception.
   */
  public ExtractionException(String message, Annotator annotator) {
    super(message);
    // A null annotator throws NullPointerException here, because only the class is kept, not the
    // instance.
    annotatorClass = annotator.getClass();
  }

  /**
   * Creates a new exception.
   * 
   * @param message
   *          The message of the exception.
   * @param annotator
   *          The analysis engine throwing the exception.
   * @param cause
   *          The cause of the exception
   * 
   */
  public ExtractionException(String message, Annotator annotator, Throwable cause) {
    super(message, cause);
    // The cause is passed on so the stack trace keeps the engine's original failure.
    annotatorClass = annotator.getClass();
  }

  /**
   * @return The class of the annotator that threw the exception.
   */
  public Class<? extends Annotator> getAnnotatorClass() {
    // Callers can use this class to group or filter failures by engine without holding a reference
    // to the engine.
    return annotatorClass;
  }

}
