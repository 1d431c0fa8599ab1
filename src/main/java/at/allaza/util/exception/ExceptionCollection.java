/*
 * Gathers several exceptions into one unchecked exception so they can be thrown together. add
 * skips nulls, and isEmpty tells whether anything was gathered. getMessage and both
 * printStackTrace overloads fold the gathered exceptions into their output in the order they were
 * added.
 */
package at.allaza.util.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ExceptionCollection extends RuntimeException {

    private static final long serialVersionUID = -2604516129330756184L;

    private final List<Exception> list = new ArrayList<>();


    /**
     * Constructor.
     * <br>
     * This method creates a new instance of this class
     */
    public ExceptionCollection() {
        super();
    }

    /**
     * Constructor.
     * <br>
     * This method creates a new instance of this class
     * @param message the error message
     */
    public ExceptionCollection(String message) {
        super(message);
    }

    public void add(Exception exception) {
        if (exception != null) {
            this.list.add(exception);
        }
    }

    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    @Override
    public String getMessage() {
        final StringBuilder builder = new StringBuilder();
        // With the no-argument constructor super.getMessage() is null and gets appended as "null".
        // Messages are joined with no separator, so message "load" with causes "a" and "b" gives
        // "load [ab]".
        builder.append(super.getMessage()).append(" [");
        for (Exception e : this.list) {
            builder.append(e.getMessage());
        }
        builder.append("]");
        return (builder.toString());
    }

    @Override
    public void printStackTrace(final PrintWriter s) {
        for (Exception e : this.list) {
            e.printStackTrace(s);
        }
        // The gathered traces print before this collection's own trace.
        super.printStackTrace(s);
    }

    @Override
    public void printStackTrace(final PrintStream s) {
        for (Exception e : this.list) {
            e.printStackTrace(s);
        }
        super.printStackTrace(s);
    }
}
