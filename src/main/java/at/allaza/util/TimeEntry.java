package at.allaza.util;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Each instance of this class stores one specific time measurement.
 */
@XmlType(name = "time-entry")
public class TimeEntry {

    public static enum TYPE {
        NORMAL,
        DATA
    }

    @XmlAttribute( name = "type", required = true )
    private TYPE type;

    @XmlAttribute( name = "time-nanos", required = true )
    private long timeNanos;

    /**
     * Serialized under the attribute name "name" although the field is text.
     */
    @XmlAttribute( name = "name", required = true )
    private String text;

    @XmlAttribute( name = "count", required = true )
    private int counter;

    /**
     * No-argument constructor for JAXB unmarshalling; fields are filled from the XML attributes
     * afterwards.
     */
    @SuppressWarnings("unused")
    protected TimeEntry() {
        this.type = null;
        this.timeNanos = 0;
        this.text = null;
        this.counter = 0;
    }

    /**
     * Standard constructor
     * @param a_data long
     * @param a_text String
     * @param a_type TYPE - the specification of the measurement
     */
    public TimeEntry(long a_data, String a_text, TYPE a_type) {
        this.timeNanos = a_data;
        this.text = a_text;
        this.counter = 1;
        this.type = a_type;
    }

    /**
     * Constructor for normal entries
     *
     * @param a_time long
     * @param a_text String
     */
    public TimeEntry(long a_time, String a_text) {
        this(a_time, a_text, TYPE.NORMAL);
    }

    /**
     * Getter
     * @return long
     */
    public long getTimeNanos() {
        return this.timeNanos;
    }

    /**
     * Setter.
     * Sets the time value and sets the counter to the given counter plus one.
     * @param timeNanos long
     * @param a_counter int
     */
    public void setTimeNanos(long timeNanos, int a_counter) {
        // The counter becomes a_counter plus one, so callers pass the previous count to record one
        // more measurement. Example: passing 4 stores 5.
        this.timeNanos = timeNanos;
        this.counter = a_counter;
        this.counter++;
    }

    /**
     * Getter
     * @return String
     */
    public String getText() {
        return this.text;
    }

    /**
     * Getter
     * @return int
     */
    public int getCounter() {
        return this.counter;
    }

    public TYPE getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return "TimeEntry{" +
                "type=" + type +
                ", timeNanos=" + timeNanos +
                ", text='" + text + '\'' +
                ", counter=" + counter +
                '}';
    }
}
