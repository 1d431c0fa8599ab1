package at.allaza.util.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class writes values to the underlying output stream in the form {@link BinaryInputStream} reads them,
 * numbers in big-endian order. It does not buffer: every value goes straight to the underlying stream.
 */
public class BinaryOutputStream extends DataOutputStream {

    public BinaryOutputStream(OutputStream output) {
        super(output);
    }

    /**
     * Write an int in groups of 7 bits, the lowest group first; the high bit of a byte marks that another follows.
     * @param value the value to write
     * @throws IOException if the stream cannot be written
     */
    public void writeSmallInt(int value) throws IOException {
        // 300 gives 0xAC 0x02. The unsigned shift fills with zeros, so every negative value takes
        // five bytes.
        while ((value & ~0x7F) != 0) {
            this.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.write(value);
    }

    public void writeSmallLong(long value) throws IOException {
        // As writeSmallInt for a long; negative values take ten bytes.
        while ((value & ~0x7FL) != 0) {
            this.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.write((int) value);
    }

    /**
     * Write a string as its UTF-8 length plus one followed by the UTF-8 bytes; null is written as length 0.
     * @param value the string to write
     * @throws IOException if the stream cannot be written
     */
    public void writeString(String value) throws IOException {
        if (value == null) {
            writeSmallInt(0);
            return;
        }
        byte[] bytes = value.getBytes(BinarySupport.UTF8);
        // The +1 keeps length 0 free for null, so "" is written as the single byte 1.
        writeSmallInt(bytes.length + 1);
        this.write(bytes);
    }

    /**
     * Write characters UTF-8 style, one to three bytes each.
     * @see BinaryInputStream#readChars(char[], int, int)
     */
    public void writeChars(char[] buffer, int offset, int count) throws IOException {
        // No length is written, so the reader must know count. A surrogate pair becomes two
        // three-byte groups, six bytes in all.
        final int end = offset + count;
        for (int i = offset; i < end; i++) {
            final char c = buffer[i];
            if (c < 0x80) {
                this.write(c);
            } else if (c < 0x800) {
                this.write(0xC0 | (c >> 6));
                this.write(0x80 | (c & 0x3F));
            } else {
                this.write(0xE0 | (c >> 12));
                this.write(0x80 | ((c >> 6) & 0x3F));
                this.write(0x80 | (c & 0x3F));
            }
        }
    }
}
