package at.allaza.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is the helper class to read object from a binary input stream.
 * It knows how to read the structure and how to deserialize the objects.
 */
public class BinaryInput implements Closeable {
    /**
     * The actual input stream
     */
    private final BinaryInputStream inputStream;

    /**
     * The type map, it holds all types of the objects in this stream
     */
    private final TypeMap typeMap;

    /**
     * A list of markers that were set.
     */
    private final ArrayList<Integer> markers = new ArrayList<>();

    /**
     * Index of the current marker; -1 means none has been visited yet.
     */
    private int marker = -1;

    /**
     * The constructor to create the binary input, it does not contain a type map already, the type map is included in
     * the input stream.
     * @param inputStream the input stream to read the data
     * @throws IOException if a problem occurs reading the type map
     */
    public BinaryInput(InputStream inputStream) throws IOException {
        this.inputStream = new BinaryInputStream(inputStream);
        this.typeMap = new TypeMap();
        this.initialize();
    }

    /**
     * This constructor is used if there is already a type map for this input stream.
     * @param inputStream the input stream
     * @param typeMap the type map with all classes
     * @throws IOException if a problem occurs reading the type map
     */
    public BinaryInput(InputStream inputStream, TypeMap typeMap) throws IOException {
        this.inputStream = new BinaryInputStream(inputStream);
        this.typeMap = typeMap;
        this.initialize();
    }

    /**
     * The stream holds a control section (type map, marker count, marker offsets) followed by
     * data. Marker offsets count from the start of the data, which is why the position is zeroed
     * once the control section is consumed.
     */
    private void initialize() throws IOException {
        // we have to read the type map first
        this.typeMap.read(this.inputStream);
        // the markers
        int markerCount = this.inputStream.readSmallInt();
        for (int i = 0; i < markerCount ; i ++) {
            this.markers.add(this.inputStream.readSmallInt());
        }
        // resetting the position, so that we start reading at position 0.
        this.inputStream.resetPosition();
    }

    /**
     * Markers must be visited in order and before reading past them, since the stream only seeks
     * forward. Once they are exhausted this keeps returning false.
     */
    public boolean nextMarker() throws IOException {
        this.marker++;
        if (this.markers.size() <= this.marker) {
            return false;
        }
        int position = this.markers.get(this.marker);
        this.inputStream.seek(position);
        return true;
    }

    public boolean readBoolean() throws IOException {
        return this.inputStream.readBoolean();
    }

    public int readInt() throws IOException {
        return this.inputStream.readInt();
    }

    public int readSmallInt() throws IOException {
        return this.inputStream.readSmallInt();
    }

    public float readFloat() throws IOException {
        // Reads the raw IEEE bit pattern written by BinaryOutput.writeFloat().
        return Float.intBitsToFloat(this.inputStream.readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(this.inputStream.readLong());
    }

    public long readLong() throws IOException {
        return this.inputStream.readLong();
    }

    public long readSmallLong() throws IOException {
        return this.inputStream.readSmallLong();
    }

    public String readString() throws IOException {
        return this.inputStream.readString();
    }

    public Object readObject() throws IOException {
        Object result = null;
        // 0 stands for null; any other value is the type id plus one.
        int classId = this.inputStream.readSmallInt();
        if (classId > 0) {
            final Class<?> type = this.typeMap.getType(classId - 1);
            try {
                if (BinarySupport.class.isAssignableFrom(type)) {
                    try {
                        // A public constructor taking BinaryInput is preferred and does the whole
                        // read; readObject() is then never called.
                        final Constructor<?> constructor = type.getConstructor(BinaryInput.class);
                        result = constructor.newInstance(this);
                    } catch (NoSuchMethodException e) {
                        // The fallback needs an accessible no-arg constructor.
                        result = type.newInstance();
                        ((BinarySupport) result).readObject(this);
                    }
                } else if (Date.class.isAssignableFrom(type)) {
                    result = new Date(inputStream.readLong());
                } else {
                    throw new UnsupportedOperationException("Unsupported binary class type: " + type);
                }
            } catch (Exception e) {
                // Any failure, including unsupported types and reflection errors, surfaces as an
                // IOException naming the type.
                throw new IOException("Cannot read the object with type '" + type + "' from the stream", e);
            }
            // Lets classes with a public readResolve() replace the freshly read instance, e.g.
            // with a singleton.
            result = TypeMap.readResolve(type, result);
        }
        return result;
    }

    @Override
    public void close() throws IOException {
        this.inputStream.close();
    }
}
