package at.allaza.util.io;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Implementations read fields in the same order and with the same methods they were written with.
 */
public interface BinarySupport {
    /**
     * Charset used by BinaryInputStream.readString() to decode string bytes.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Write the object to the output.
     * @param output the binary output
     * @throws IOException if a problem occurs writing the data
     */
    public void writeObject(BinaryOutput output) throws IOException;

    /**
     * Read the object from the stream.
     * This is a constructor as well, the default constructor has to be available or an alternate constructor
     * with parameter type {@link BinaryInput}. The object type is created before calling this method.
     * @param input the binary input
     * @throws IOException if a problem occurs reading the data
     */
    public void readObject(BinaryInput input) throws IOException;
}
