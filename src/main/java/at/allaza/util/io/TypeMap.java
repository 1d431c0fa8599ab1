package at.allaza.util.io;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class created a map for types, each type is provide a number which will be send instead of the full class name.
 * This is much more performant and saves a lot of bytes in the binary output streams.
 * Additionally the type map comes with a method <b>readResolve</b> which should mimic the same behaviour as the
 * method <b>readResolve</b> for singletons (enums) in Java IO. The trick is to cache the reflection based methods
 * in a static map so that it does not need any further ado when reading from the stream.
 */
public class TypeMap {
    /**
     * Marks classes without readResolve(), because ConcurrentHashMap cannot hold null values.
     */
    private static Method placeholderMethod;
    /**
     * The cache is shared by all TypeMap instances and threads; each class is looked up by
     * reflection once.
     */
    private static Map<Class<?>, Method> singletonClasses = new ConcurrentHashMap<>();

    static {
        try {
            // If this lookup fails, loading the class fails with it.
            placeholderMethod = TypeMap.class.getMethod("readResolve", Class.class, Object.class);
        } catch (Exception e) {
            throw new RuntimeException("Cannot get the static 'readResolve' method", e);
        }
    }

    private LinkedHashMap<Class<?>, Integer> map;
    private ArrayList<Class<?>> list;

    public TypeMap() {
        this.map = new LinkedHashMap<Class<?>, Integer>();
        this.list = new ArrayList<Class<?>>();
    }

    public TypeMap(BinaryInputStream inputStream) throws IOException {
        this();
        this.read(inputStream);
    }

    /**
     * This call will mimic the same behaviour as the Java IO handling for classes with a readResolve method.
     * @param type the type of the object we come from
     * @param instance the instance from the stream
     * @return the actual instance if there was no readResolve() method or the instance created by readResolve()
     * @throws IOException if the cannot access the readResolve method
     */
    public static Object readResolve(final Class<?> type, Object instance) throws IOException {
        // is there a readResolve() method?
        Method method = singletonClasses.get(type);
        if (method == null) {
            try {
                // getMethod only finds public methods, including inherited ones.
                method = type.getMethod("readResolve");
            } catch (SecurityException e) {
                throw new IOException("Cannot access the 'readResolve' method of class: " + type.getName(), e);
            } catch (NoSuchMethodException e) {
                method = placeholderMethod;
            }
            singletonClasses.put(type, method);
        }
        try {
            // Identity comparison with the sentinel decides whether to invoke; otherwise the
            // instance is returned unchanged.
            return (method != placeholderMethod ? method.invoke(instance) : instance);
        } catch (Exception e) {
            throw new IOException("Exception while invoking 'readResolve' of class: " + type.getName(), e);
        }
    }

    /**
     * Ids are consecutive from 0 in first-seen order, and the list index equals the id, so
     * getType(getTypeId(c)) returns c.
     */
    public int getTypeId(final Class<?> value) {
        Integer exisingId = map.get(value);
        if (exisingId == null) {
            // not yet seen and we register the value in the map
            int id = this.map.size();
            this.map.put(value, id);
            this.list.add(value);
            return id;
        }
        return exisingId;
    }

    public Class<?> getType(final int typeId) {
        // Throws IndexOutOfBoundsException for an id that was never registered.
        return this.list.get(typeId);
    }

    /**
     * Names are written in id order; read() registers them in the same order, so a fresh map gets
     * the same ids back.
     */
    public void write(final BinaryOutputStream outputStream) throws IOException {
        outputStream.writeSmallInt(this.map.size());
        for (Class<?> value : this.list) {
            outputStream.writeString(value.getName());
        }
    }

    /**
     * Every class must be loadable on the reading side, otherwise the whole read fails with an
     * IOException.
     */
    public void read(final BinaryInputStream inputStream) throws IOException {
        final int size = inputStream.readSmallInt();
        try {
            for (int i = 0; i < size; i++) {
                // read the string per class, we need to get the reference back
                final String className = inputStream.readString();
                // get the type
                this.getTypeId(Class.forName(className));
            }
        } catch (ClassNotFoundException e) {
            throw new IOException("Cannot read the type map", e);
        }
    }
}
