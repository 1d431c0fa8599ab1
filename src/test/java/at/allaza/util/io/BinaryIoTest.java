/*
 * Round-trip tests for the binary readers and writers. The tests cover markers that let a reader
 * skip the rest of a section, objects that write and read themselves, strings and chars outside
 * ASCII, input streams that return short reads, and compressed serialization.
 */
package at.allaza.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class BinaryIoTest {

    /**
     * Serializes itself field by field. readObject must read in exactly the order writeObject
     * wrote: small int first, then the string.
     */
    public static class Point implements BinarySupport {
        int x;
        String label;

        public Point() {
        }

        Point(int x, String label) {
            this.x = x;
            this.label = label;
        }

        public void writeObject(BinaryOutput output) throws IOException {
            output.writeSmallInt(x);
            output.writeString(label);
        }

        public void readObject(BinaryInput input) throws IOException {
            x = input.readSmallInt();
            label = input.readString();
        }
    }

    @Test
    void markersLeadToTheirValuesWhateverIsSkipped() throws IOException {
        BinaryOutput out = new BinaryOutput();
        // Each setMarker starts a section, and nextMarker jumps to the next section however much
        // of the current one is still unread.
        out.setMarker();
        out.writeString("one");
        out.writeInt(1);
        out.setMarker();
        out.writeString("two");
        out.writeObject(new Point(-3, "p"));
        out.setMarker();
        out.writeObject(new Date(5));
        out.writeObject(null);
        out.writeSmallLong(-1L);
        out.writeDouble(2.5);
        out.close();

        BinaryInput in = new BinaryInput(out.getInputStream());
        // Only "one" is read, so the int 1 is left behind and skipped by the next nextMarker.
        in.nextMarker();
        assertEquals("one", in.readString());
        in.nextMarker();
        assertEquals("two", in.readString());
        // The Point in the second section is never read and is skipped the same way.
        in.nextMarker();
        assertEquals(new Date(5), in.readObject());
        // A null written with writeObject reads back as null, and the values after it stay
        // aligned.
        assertNull(in.readObject());
        assertEquals(-1L, in.readSmallLong());
        assertEquals(2.5, in.readDouble());
        // There are no more markers after the last section, so nextMarker returns false.
        assertFalse(in.nextMarker());
    }

    @Test
    void objectsAndCharsRoundTrip() throws IOException {
        BinaryOutput out = new BinaryOutput();
        // The label "ä" is a non-ASCII character, and -3 checks that negative small ints survive.
        out.writeObject(new Point(-3, "ä"));
        out.close();
        Point point = (Point) new BinaryInput(out.getInputStream()).readObject();
        assertEquals(-3, point.x);
        assertEquals("ä", point.label);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The three chars include one beyond Latin-1, and writeChars and readChars must round-trip
        // all of them.
        char[] text = "aß€".toCharArray();
        new BinaryOutputStream(bytes).writeChars(text, 0, 3);
        char[] read = new char[3];
        new BinaryInputStream(new ByteArrayInputStream(bytes.toByteArray())).readChars(read, 0, 3);
        assertArrayEquals(text, read);
    }

    @Test
    void shortReadsAreCompletedAndTheEndIsAnError() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryOutputStream out = new BinaryOutputStream(bytes);
        out.writeInt(258);
        out.writeString("chunked");
        // This stream returns at most one byte per read call, so readInt and readString must keep
        // reading until their values are complete.
        BinaryInputStream in = new BinaryInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        assertEquals(258, in.readInt());
        assertEquals("chunked", in.readString());
        // Once the data is used up, reading another int throws EOFException instead of returning a
        // partial value.
        assertThrows(EOFException.class, in::readInt);
    }

    @Test
    void compressedSerializationRoundTrip() throws IOException {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("a", 1);
        assertEquals(map, CompressionUtils.fromCompressedBytes(CompressionUtils.toCompressedBytes(map)));
        // A plain Object is not Serializable, and the failure is reported as
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CompressionUtils.toCompressedBytes(new Object()));
    }
}
