/*
 * Tests string helpers for CDATA escaping, truncation, line wrapping, tokenizing and splitting,
 * plus round trips through the byte-array text encoding and compression.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class StringToolsTest {

  @Test
  void cdataSplitsEveryEndMarkerIncludingOneAtTheStart() {
    // Every "]]>" is split across two CDATA sections, so the end marker never appears inside one.
    assertEquals("<![CDATA[a]]]]><![CDATA[>b]]>", StringTools.encodeCDATA("a]]>b"));
    // A marker at the very start gives an empty first section.
    assertEquals("<![CDATA[]]]]><![CDATA[>b]]>", StringTools.encodeCDATA("]]>b"));
  }

  @Test
  void truncateWrapAndTokenize() {
    // The result is 6 characters in all: three of the text plus "...".
    assertEquals("abc...", StringTools.truncate("abcdefghij", 6, false));
    // With true, line breaks become one space, and "\r\n" counts as a single break.
    assertEquals("a b", StringTools.truncate("a\r\nb", 10, true));
    // Lines wrap at 5 characters, and each continuation line gets a 2-space indent.
    assertEquals("aaa\n  bb\n  cc", StringTools.insertLineFeeds("aaa bb cc", 5, 2, true));
    // Tokens are trimmed, so spaces around the commas disappear.
    assertArrayEquals(new String[] {"a", "b", "c"}, StringTools.tokenizeToArray(" a, b ,c", ","));
    assertEquals("hello world", StringTools.normalizeString(" hello \t  world\n"));
    assertEquals("", StringTools.insertLineFeeds("", 5, 2, false));
    // Either given separator splits the text, and a lone "-" is neither, so "b-c" stays whole.
    assertEquals(List.of("a", "b-c", "d"), StringTools.splitStringAsList("a--b-c<>d", "--", "<>"));
  }

  @Test
  void truncateBelowThreeCharactersKeepsTheLength() {
    // Below three characters there is no room for "...", so the first max characters are kept, and
    // a negative max gives "".
    assertEquals("", StringTools.truncate("hello", -1, false));
    assertEquals("he", StringTools.truncate("hello", 2, false));
    // With a limit of 8, five characters plus the dots fill it.
    assertEquals("hello...", StringTools.truncate("hello world", 8, false));
  }

  @Test
  void base64AndDeflateRoundTrips() {
    byte[] data = "Grüße, Grüße, Grüße".getBytes(StandardCharsets.UTF_8);
    assertEquals("aGk=", StringTools.stringToBase64("hi"));
    // arrayToString followed by stringToArray with null restores the exact bytes.
    assertArrayEquals(data, StringTools.stringToArray(StringTools.arrayToString(data), null));
    assertArrayEquals(data, StringTools.unzipData(StringTools.zipData(data)));
    // An empty array survives compression and decompression as empty.
    assertArrayEquals(new byte[0], StringTools.unzipData(StringTools.zipData(new byte[0])));
    byte[] truncated = Arrays.copyOf(StringTools.zipData(data), 10);
    // A deflate stream cut to 10 bytes must fail with UnsupportedOperationException, and the
    // timeout makes sure it cannot loop instead.
    assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(UnsupportedOperationException.class, () -> StringTools.unzipData(truncated)));
  }

  @Test
  void base64RoundTripKeepsGzipBytes() throws IOException {
    ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
      out.write("gzipped".getBytes(StandardCharsets.UTF_8));
    }
    byte[] data = gzipped.toByteArray();
    // Gzip bytes, which carry their own header, also come back unchanged.
    assertArrayEquals(data, StringTools.stringToArray(StringTools.arrayToString(data), null));
  }
}
