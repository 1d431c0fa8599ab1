/*
 * Tests for the bean helper, which copies properties between maps and beans with type conversion
 * and key prefixes, and for the formatting of durations and memory sizes.
 */
package at.allaza.util.conversion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BeanHelperTest {

    public enum Mode { FAST, SAFE }

    public static class Config {
        private int count;
        private Mode mode;
        private String[] tags;

        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public Mode getMode() { return mode; }
        public void setMode(Mode mode) { this.mode = mode; }
        public String[] getTags() { return tags; }
        public void setTags(String[] tags) { this.tags = tags; }
    }

    public static class Text {
        private String count;

        public String getCount() { return count; }
        public void setCount(String count) { this.count = count; }
    }

    @Test
    void propertiesAreCopiedWithConversion() {
        Map<String, Object> values = new HashMap<String, Object>();
        // All values are strings. They must become an int, an enum constant and a String array,
        // and "a, b" must be split at the comma and trimmed.
        values.put("cfg.count", "7");
        values.put("cfg.mode", "SAFE");
        values.put("cfg.tags", "a, b");
        Config config = new Config();
        // The "cfg." prefix is stripped from each key before it is matched to a property name.
        BeanHelper.copyPropertiesFromMap(values, config, "cfg.");
        assertEquals(7, config.getCount());
        assertEquals(Mode.SAFE, config.getMode());
        assertArrayEquals(new String[] {"a", "b"}, config.getTags());
        // The lookup prepends the prefix to "mode", so it finds "cfg.mode" and returns the stored
        // string.
        assertEquals("SAFE", BeanHelper.getValue(values, "mode", "x", "cfg."));

        Text text = new Text();
        // Properties are matched by name across different classes, and the int 7 is converted to
        // the String "7".
        BeanHelper.copyProperties(config, text);
        assertEquals("7", text.getCount());
    }

    @Test
    void primitivePropertiesAreCopiedToAMap() {
        Config config = new Config();
        config.setCount(3);
        Map<String, String> map = new HashMap<String, String>();
        // Each property is written under the prefixed key as a String, so count 3 becomes
        // "p.count" → "3".
        BeanHelper.copyPropertiesToMap(config, map, "p.", String.class);
        assertEquals("3", map.get("p.count"));
    }

    @Test
    void formattingTools() {
        // 1234567890 ns splits into 1 s, 234 ms, 567 µs and 890 ns.
        assertEquals("1 s :234 ms :567 mus:890 ns", FormattingTools.nanosToSeconds(1234567890.0));
        // 1536 bytes is 1 kb (1024) plus 512 b.
        assertEquals("0 mb 1 kb 512b", FormattingTools.byteToMB(1536));
        // 1572864 is 1.5 × 1048576, so it prints as 1.5 mb.
        assertEquals("1.5 mb", FormattingTools.memoryToString(1572864));
    }
}
