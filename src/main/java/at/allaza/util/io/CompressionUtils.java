/*
 * Turns a Serializable object into GZIP-compressed Java serialization bytes and back. Writing goes
 * through an ObjectOutputStream layered on a GZIP stream. Reading inflates the byte range fully
 * into memory, then hands it to Commons Lang deserialization.
 */
package at.allaza.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SerializationUtils;

/**
 * This is the one stop shop for compressing and decompressing objects.
 */
public class CompressionUtils {
    public static byte[] toCompressedBytes(Object object) throws IOException {
            // A null object also fails this check, so null is rejected here rather than
            // serialized.
            if (!(object instanceof Serializable)) {
                throw new IllegalArgumentException(
                        "Parameter 'object' is not serializable, got: " + object
                );
            }

            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    new GZIPOutputStream(byteArrayOutputStream)
            );
            objectOutputStream.writeObject(object);
            // Closing also closes the GZIP stream, which writes its trailer, so the bytes must be
            // taken only after this.
            objectOutputStream.close();

            return byteArrayOutputStream.toByteArray();
    }

    public static<T> T fromCompressedBytes(byte[] binaryValue, int offset, int length) throws IOException {
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(binaryValue, offset, length);
            final GZIPInputStream zipStream = new GZIPInputStream(inputStream);

            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            IOUtils.copy(zipStream, buffer);

            zipStream.close();

            // The cast is unchecked, so a type mismatch with T shows up at the caller's
            // assignment, not here.
            return (T) SerializationUtils.deserialize(buffer.toByteArray());

    }

    public static<T> T fromCompressedBytes(byte[] binaryValue) throws IOException {
            return fromCompressedBytes(binaryValue, 0, binaryValue.length);
    }
}
