package at.allaza;

import at.allaza.util.exception.ExceptionCollection;

/**
 * Collects errors, e.g. of timer threads, to raise them later in the owner's thread.
 */
public class ExceptionHandler {

    private final ExceptionCollection errors = new ExceptionCollection("errors occurred");

    public void addError(Exception exception) {
        // Timer threads add errors while the owner thread may be checking, so both methods lock
        // the same collection.
        synchronized (errors) {
            errors.add(exception);
        }
    }

    /**
     * @throws ExceptionCollection holding every error added, if there is one
     */
    public void throwExceptionOnError() throws Exception {
        synchronized (errors) {
            if (!errors.isEmpty()) {
                throw errors;
            }
        }
    }
}
