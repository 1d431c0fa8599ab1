package at.allaza.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is the helper class to write objects to a binary output stream.
 * It manages the type map which is part of the serialised data structure.
 * This has the advantage that we do not need a lot of space for the data transfer and we don't need the time to compare
 * string class names in every object.
 * The class heavily uses the {@link BinaryOutputStream} which is another helper class to work more efficiently with
 * the output stream.
 * As we need to have the type map at the beginning, we created an internal buffer, buffering all the data objects
 * and write the type map at the end into a separate control buffer. The result is provided as an {@link InputStream}
 * with the control data first.
 */
public class BinaryOutput implements Closeable {
    /**
     * For the normal data we are using the type map
     */
    private final Buffer dataBuffer = new Buffer();

    /**
     * The data stream to handle the buffer
     */
    private final BinaryOutputStream dataStream = new BinaryOutputStream(this.dataBuffer);

    /**
     * Holds the type map and marker offsets; it is filled only by close() and placed before the
     * data in getInputStream().
     */
    private final Buffer controlBuffer = new Buffer();
    private final BinaryOutputStream controlStream = new BinaryOutputStream(this.controlBuffer);

    /**
     * The type map for this writer
     */
    private final TypeMap typeMap;

    /**
     * This is a list of the tokens, described as indices into the stream
     */
    private List<Integer> markers = new ArrayList<>();

    public BinaryOutput() {
        this.typeMap = new TypeMap();
    }

    /**
     * Ids already registered in the given map are kept and are written out with it on close().
     */
    public BinaryOutput(TypeMap typeMap) {
        this.typeMap = typeMap;
    }

    /**
     * Must run before getInputStream(), otherwise the control section is empty. A second call
     * appends it again.
     */
    @Override
    public void close() throws IOException {
        // we have to write the type map and the markers to the control stream.
        this.typeMap.write(controlStream);
        // the markers are written as small ints, preceded by their count
        controlStream.writeSmallInt(this.markers.size());
        for (Integer marker : this.markers) {
            controlStream.writeSmallInt(marker);
        }
    }

    /**
     * Only the first getSize() bytes of each buffer are exposed, with the control section first as
     * BinaryInput expects.
     */
    public InputStream getInputStream() {
        return new SequenceInputStream(new ByteArrayInputStream(
                this.controlBuffer.getBytes(), 0, this.controlBuffer.getSize()),
                new ByteArrayInputStream(this.dataBuffer.getBytes(), 0, this.dataBuffer.getSize())
        );
    }

    /**
     * The offset counts from the start of the data only. It never decreases because data is only
     * appended.
     */
    public void setMarker() throws IOException {
        int position = this.dataBuffer.getSize();
        this.markers.add(position);
    }

    public void writeString(final String value) throws IOException {
        this.dataStream.writeString(value);
    }

    public void writeObject(final Object value) throws IOException {
        if (value != null) {
            final Class<?> valueClass = value.getClass();
            // Types are registered when they are first written, which is why the type map can only
            // be emitted at close(). The plus one keeps 0 free for null.
            writeSmallInt(this.typeMap.getTypeId(valueClass) + 1);

            if (value instanceof BinarySupport) {
                ((BinarySupport) value).writeObject(this);
            } else if (value instanceof Date) {
                this.writeLong(((Date)value).getTime());
            } else {
                // The type id has already been written when this throws.
                throw new UnsupportedOperationException("Unsupported object type: " + valueClass.getName());
            }
        } else {
            writeSmallInt(0);
        }
    }

    public void writeBoolean(final boolean value) throws IOException {
        this.dataStream.writeBoolean(value);
    }

    public void writeInt(final int value) throws IOException {
        this.dataStream.writeInt(value);
    }

    public void writeSmallInt(final int value) throws IOException {
        this.dataStream.writeSmallInt(value);
    }

    public void writeFloat(final float value) throws IOException {
        // Stores the raw IEEE bit pattern, which readFloat() reverses.
        this.dataStream.writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(final double value) throws IOException {
        this.dataStream.writeLong(Double.doubleToLongBits(value));
    }

    public void writeLong(final long value) throws IOException {
        this.dataStream.writeLong(value);
    }

    public void writeSmallLong(final long value) throws IOException {
        this.dataStream.writeSmallLong(value);
    }

    public void writeByte(final byte value) throws IOException {
        this.dataStream.write(value);
    }

    public void writeBytes(final byte[] bytes, final int offset, final int length) throws IOException {
        this.dataStream.write(bytes, offset, length);
    }

    /**
     * This is a simple buffer to write the data into it. We only use the size and get the buffer.
     */
    private static final class Buffer extends ByteArrayOutputStream {
        public Buffer() {
            super(1024);
        }

        /**
         * Get the amount of valid data in the buffer
         * @return the used size
         */
        public int getSize() {
            return (this.count);
        }

        /**
         * Get the actual buffer. You have to check the size before accessing this buffer to identify the portion
         * of the buffer which contains valid data.
         * @return the actual buffer
         */
        byte[] getBytes() {
            // This is the internal array, not a copy; bytes past getSize() are unused space.
            return (this.buf);
        }
    }
}
