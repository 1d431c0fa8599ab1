package at.allaza.util.conversion;

import at.allaza.util.StringTools;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.ClassUtils;

/**
 * Helper for bean related functionality
 */
public final class BeanHelper {

    /** Internal log */
    private static final Logger logger = Logger.getLogger(BeanHelper.class.getName());

    /** private constructor */
    private BeanHelper() {
    }

    /**
     * Returns the value stored in the map for the given name, mapped to a String. A default value can be specified,
     * which will be used as return value if the id does not exists or the map is null.
     * 
     * @param map
     *            the input map
     * @param name
     *            the key name, must not be null
     * @param defaultValue
     *            the default return value if the id does not exists
     * @param prefixList
     *            optional list of prefixes for the map key
     * @return return value
     */
    public static String getValue(Map<String, ? extends Object> map, String name, String defaultValue, String... prefixList) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.");
        }

        // Null map is treated like a missing key; the name check above still runs first so a null
        // name always throws.
        if (map == null)
            return defaultValue;

        String key = getKey(map, name, prefixList);

        if (key != null) {
            Object value = map.get(key);

            // A key that is present with a null value returns null, not defaultValue. The default
            // applies only when the key is absent or the map is null.
            return value != null ? mapValue(value, String.class) : null;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the value stored in the map for the given name, mapped to a String array. A default value can be
     * specified, which will be used as return value if the id does not exists or the map is null.
     * 
     * @param map
     *            the input map
     * @param name
     *            the key name, must not be null
     * @param defaultValue
     *            the default return value if the id does not exists
     * @param prefixList
     *            optional list of prefixes for the map key
     * @return return value
     */
    public static String[] getValue(Map<String, ? extends Object> map, String name, String[] defaultValue, String... prefixList) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.");
        }

        if (map == null)
            return defaultValue;

        String key = getKey(map, name, prefixList);

        if (key != null) {
            Object value = map.get(key);

            // Same rule as the String variant: a present key with a null value gives null, not the
            // default.
            return value != null ? mapValue(value, String[].class) : null;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the value stored in the map for the given name, mapped to a Boolean. A default value can be specified,
     * which will be used as return value if the id does not exists or the map is null.
     * 
     * @param map
     *            the input map
     * @param name
     *            the key name, must not be null
     * @param defaultValue
     *            the default return value if the id does not exists
     * @param prefixList
     *            optional list of prefixes for the map key
     * @return return value
     */
    public static Boolean getValue(Map<String, ? extends Object> map, String name, Boolean defaultValue, String... prefixList) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.");
        }

        if (map == null)
            return defaultValue;

        String key = getKey(map, name, prefixList);

        if (key != null) {
            Object value = map.get(key);

            // Same rule as the String variant: a present key with a null value gives null, not the
            // default.
            return value != null ? mapValue(value, Boolean.class) : null;
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns null if the given name (and one of the prefix) cannot be found in the map.
     */
    private static String getKey(Map<String, ? extends Object> map, String name, String... prefixList) {
        String key = null;

        // With any prefix given, the plain unprefixed name is never tried. The first prefix in
        // list order whose key exists wins; for example prefixes "a." and "b." with both "a.x" and
        // "b.x" present resolve "x" to "a.x".
        if (prefixList != null && prefixList.length > 0) {
            for (String prefix : prefixList) {
                String prefixedName = prefix + name;
                if (map.containsKey(prefix + name)) {
                    key = prefixedName;
                    break;
                }
            }
        } else {
            key = map.containsKey(name) ? name : null;
        }

        return key;
    }

    /**
     * Copy average java bean properties from source bean to the target bean. The properties are detected based on
     * getters and setter methods. If two properties have the same name, the target value will be set to the get-value
     * of the source bean, mapped to the type of the target property. A null source value is written as null unless the
     * target property is primitive.
     * 
     * @param sourceBean
     *            the source bean
     * @param targetBean
     *            the target bean, for which all properties will be set (if they exist a equal corresponding source tag)
     */
    public static void copyProperties(Object sourceBean, Object targetBean) {
        if (sourceBean == null)
            throw new IllegalArgumentException("Argument 'sourceBean' cannot be null");
        if (targetBean == null)
            throw new IllegalArgumentException("Argument 'targetBean' cannot be null");

        String info = "";
        try {
            // gather all properties of source bean
            BeanInfo sourceInfo = Introspector.getBeanInfo(sourceBean.getClass());
            BeanInfo targetInfo = Introspector.getBeanInfo(targetBean.getClass());

            // build a list of all property descriptor for the target bean
            PropertyDescriptor[] targetPropertyDescriptors = targetInfo.getPropertyDescriptors();
            // Indexed by property name so each source property finds its target counterpart
            // without a nested scan.
            Map<String, PropertyDescriptor> targetPropertyMap = new HashMap<String, PropertyDescriptor>(
                    targetPropertyDescriptors.length);

            for (PropertyDescriptor propertyDescriptor : targetPropertyDescriptors) {
                targetPropertyMap.put(propertyDescriptor.getName(), propertyDescriptor);
            }

            for (PropertyDescriptor sourcePropertyDescriptor : sourceInfo.getPropertyDescriptors()) {

                final String name = sourcePropertyDescriptor.getName();
                // Holds the property currently being copied so the InvocationTargetException
                // message can name it.
                info = name;

                // Properties are matched by name only; a differing type is handled by mapValue
                // below.
                PropertyDescriptor targetPropertyDescriptor = targetPropertyMap.get(name);
                if (targetPropertyDescriptor == null)
                    continue;

                Method readMethod = sourcePropertyDescriptor.getReadMethod();
                Method writeMethod = targetPropertyDescriptor.getWriteMethod();

                // Covers read-only target properties such as the "class" property every bean
                // exposes, and write-only source properties.
                if (readMethod == null || writeMethod == null)
                    continue;

                Object sourceValue = readMethod.invoke(sourceBean);

                if (sourceValue != null) {
                    Object targetValue = mapValue(sourceValue, targetPropertyDescriptor.getPropertyType());

                    // A failed mapping leaves the target property unchanged rather than clearing
                    // it, so a type mismatch is silent.
                    if (targetValue != null)
                        writeMethod.invoke(targetBean, targetValue);
                } else if (!targetPropertyDescriptor.getPropertyType().isPrimitive()) {
                    // The null must be wrapped in an array. A bare null would be taken as "no
                    // arguments" and the one-argument setter call would fail.
                    writeMethod.invoke(targetBean, new Object[] { null });
                }
            }

        } catch (IntrospectionException e) {
            throw new RuntimeException("Introspection Exception: Cannot get the BeanInfo of an object", e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Illegal Argument Exception: Cannot execute the getter/setter of a bean", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Illegal Access: Cannot execute the getter/setter of a bean", e);
        } catch (InvocationTargetException e) {
            // Reports the exception thrown by the getter or setter itself instead of the
            // reflection wrapper.
            throw new RuntimeException("InvocationTarget Exception: Cannot execute the getter/setter (" + info
                    + ") of a bean ", e.getTargetException());
        }
    }

    /**
     * Iterates through all bean properties and setting it with values from the given map if the value can be
     * casted/mapped. The setter method must be available in order to write the value.
     * 
     * @param valueMap
     *            the value map, must not be null
     * @param targetBean
     *            the target bean, must not be null
     * @param prefixList
     *            optional list of prefixes for the map key
     */
    public static void copyPropertiesFromMap(Map<String, ? extends Object> valueMap, Object targetBean, String... prefixList) {
        if (null == valueMap)
            throw new IllegalArgumentException("Argument 'valueMap' cannot be null");
        if (null == targetBean)
            throw new IllegalArgumentException("Argument 'targetBean' cannot be null");

        try {
            BeanInfo targetInfo = Introspector.getBeanInfo(targetBean.getClass());

            for (PropertyDescriptor targetPropertyDescriptor : targetInfo.getPropertyDescriptors()) {

                final String name = targetPropertyDescriptor.getName();

                final Class<?> propertyType = targetPropertyDescriptor.getPropertyType();

                final Method writeMethod = targetPropertyDescriptor.getWriteMethod();
                if (writeMethod == null)
                    continue;

                String key = null;

                // Same lookup rule as getKey: the plain name is tried only when no prefixes are
                // given, otherwise the first matching prefix wins. Keep both copies in step.
                if (prefixList != null && prefixList.length > 0) {
                    for (String prefix : prefixList) {
                        String prefixedName = prefix + name;
                        if (valueMap.containsKey(prefix + name)) {
                            key = prefixedName;
                            break;
                        }
                    }
                } else {
                    key = valueMap.containsKey(name) ? name : null;
                }

                // An absent key leaves the property unchanged; only a present key with a null
                // value writes null.
                if (key == null)
                    continue;

                Object value = valueMap.get(key);

                // write property, but only with non null value, or if property type is no primitive
                if (value != null) {
                    Object targetValue = mapValue(value, propertyType);

                    if (targetValue != null)
                        writeMethod.invoke(targetBean, targetValue);

                } else if (!propertyType.isPrimitive()) {
                    // Wrapped in an array so the setter gets one null argument; primitive
                    // properties are skipped because a null argument would be rejected.
                    writeMethod.invoke(targetBean, new Object[] { null });
                }
            }
        } catch (IntrospectionException e) {
            throw new RuntimeException("Cannot get the BeanInfo of an object", e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Cannot execute the getter/setter of a bean", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot execute the getter/setter of a bean", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot execute the getter/setter of a bean", e);
        }
    }

    /**
     * Copy properties from a bean to a map. Only properties whose type can be mapped to the given target class are
     * copied.
     * 
     * @param <T>
     *            map type
     * @param instance
     *            instance to be converted
     * @param map
     *            the new map (will not be cleared)
     * @param targetClass
     *            the target class of all map (will be converted to the correct class if this property is possible)
     * @param prefix
     *            optional prefix for each property (will be ignored if null)
     */
    @SuppressWarnings("unchecked")
    public static <T> void copyPropertiesToMap(Object instance, Map<String, T> map, String prefix, Class<T> targetClass) {
        if (instance == null)
            throw new IllegalArgumentException("Argument 'instance' must not be null.");

        if (map == null)
            throw new IllegalArgumentException("Argument 'map' must not be null.");

        try {
            // gather all properties of source bean
            BeanInfo targetInfo = Introspector.getBeanInfo(instance.getClass());

            for (PropertyDescriptor propertyDescriptor : targetInfo.getPropertyDescriptors()) {

                String name = propertyDescriptor.getName();
                Method readMethod = propertyDescriptor.getReadMethod();

                if (readMethod == null)
                    continue;

                // a null value checks whether the property type can be mapped at all
                Class<?> propertyType = propertyDescriptor.getPropertyType();
                // Probe with a null value: mapValue then returns Boolean.TRUE if the declared
                // property type can be mapped to targetClass, and null if it cannot, so the getter
                // is never called for unmappable properties. A primitive type is probed as its
                // wrapper, the class its read value comes boxed in.
                if (mapValue(null, ClassUtils.primitiveToWrapper(propertyType), targetClass) == null)
                    continue;

                // read value
                Object value = readMethod.invoke(instance);
                T mappedValue = null;

                if (value != null)
                    mappedValue = mapValue(value, targetClass);

                // A null property value, or a conversion that fails after the probe passed, is
                // stored as a null entry under the key. Existing entries with the same key are
                // overwritten, other entries stay as they are.
                map.put(prefix != null ? prefix + name : name, mappedValue);
            }
        } catch (IntrospectionException e) {
            throw new RuntimeException("Cannot get the BeanInfo of an object", e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Cannot execute the getter of a bean", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot execute the getter of a bean", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Cannot execute the getter of a bean", e);
        }
    }

    /**
     * Try to map the given value to the target class. For example: String<->any primitive value, String<->enumeration,
     * checks for assignability. If the mapping is not possible then null will be returned.
     * 
     * @param <T>
     *            the target type
     * @param value
     *            the value, must not be null
     * @param targetClass
     *            the bean property class
     * @return the object mapped to the target class
     */
    @SuppressWarnings("unchecked")
    public static <T> T mapValue(Object value, Class<T> targetClass) {

        // The value's own class drives the mapping, so null cannot be handled here; to probe with
        // null use the three-argument form with an explicit valueClass.
        if (value == null) {
            throw new NullPointerException("Argument 'value' cannot be null.");
        }

        Class<?> valueClass = value.getClass();
        return mapValue(value, valueClass, targetClass);
    }

    /**
     * Try to map the given value to the target class. For example: String<->any primitive value, String<->enumeration,
     * checks for assignability. If the mapping is not possible then null will be returned; if value is null and the
     * mapping is possible, Boolean.TRUE will be returned.
     * 
     * @param <T>
     *            the target type
     * @param value
     *            the value
     * @param valueClass
     *            class of the value, can differ from value class (for instance in case of null)
     * @param targetClass
     *            the bean property class
     * @return the object mapped to the target class
     */
    @SuppressWarnings("unchecked")
    public static <T> T mapValue(Object value, Class valueClass, Class<T> targetClass) {

        if (targetClass == null) {
            throw new NullPointerException("Argument 'targetClass' cannot be null.");
        }

        Object targetValue = null;

        // Assignability is checked first, so a value that already fits is returned as the same
        // instance, not converted; for example an Integer asked for as Number. This also means
        // bean copies share mutable property objects. A null valueClass makes isAssignableFrom
        // throw NullPointerException.
        if (targetClass.isAssignableFrom(valueClass)) {
            // check if property already has a compatible type
            if (value == null) {
                // With a null value this method only probes whether a mapping from valueClass to
                // targetClass exists, and Boolean.TRUE marks that it does; callers must not treat
                // that result as a converted value.
                return (T) Boolean.TRUE;
            }

            targetValue = value;
        } else if (String.class.equals(valueClass)) {
            // from string to another type

            String string = (String) value;

            if (Integer.class.equals(targetClass) || int.class.equals(targetClass)) {
                // In the String branch value can only be null here in probe mode, because a
                // non-null String always has valueClass String.
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                try {
                    targetValue = new Integer(string);
                } catch (NumberFormatException e) {
                    logger.warning("Object property has been interpreted as Integer, but it cannot be parsed: " + string);
                    targetValue = null;
                }
            } else if (Short.class.equals(targetClass) || short.class.equals(targetClass)) {
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                try {
                    targetValue = new Short(string);
                } catch (NumberFormatException e) {
                    logger.warning("Object property has been interpreted as Short, but it cannot be parsed: " + string);
                    targetValue = null;
                }
            } else if (Long.class.equals(targetClass) || long.class.equals(targetClass)) {
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                try {
                    targetValue = new Long(string);
                } catch (NumberFormatException e) {
                    logger.warning("Object property has been interpreted as Long, but it cannot be parsed: " + string);
                    targetValue = null;
                }
            } else if (Float.class.equals(targetClass) || float.class.equals(targetClass)) {
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                try {
                    targetValue = new Float(string);
                } catch (NumberFormatException e) {
                    logger.warning("Object property has been interpreted as Float, but it cannot be parsed: " + string);
                    targetValue = null;
                }
            } else if (Double.class.equals(targetClass) || double.class.equals(targetClass)) {
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                try {
                    targetValue = new Double(string);
                } catch (NumberFormatException e) {
                    logger.warning("Object property has been interpreted as Double, but it cannot be parsed: " + string);
                    targetValue = null;
                }
            } else if (Byte.class.equals(targetClass) || byte.class.equals(targetClass)) {
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                try {
                    targetValue = new Byte(string);
                } catch (NumberFormatException e) {
                    logger.warning("Object property has been interpreted as Byte, but it cannot be parsed: " + string);
                    targetValue = null;
                }
            } else if (Boolean.class.equals(targetClass) || boolean.class.equals(targetClass)) {
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                // Never null and never logged: any string other than "true", ignoring case, maps
                // to Boolean.FALSE.
                targetValue = Boolean.valueOf(string);
            } else if (Enum.class.isAssignableFrom(targetClass)) {
                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                try {
                    // get values method
                    Method valueofMethod = targetClass.getMethod("valueOf", String.class);
                    targetValue = valueofMethod.invoke(null, value);
                } catch (SecurityException e) {
                    logger.warning("Cannot access the 'valueOf' method of an enum: " + targetClass.getName());
                } catch (NoSuchMethodException e) {
                    logger.warning("Cannot access the 'valueOf' method of an enum: " + targetClass.getName());
                } catch (IllegalArgumentException e) {
                    logger.warning("Cannot execute the 'valueOf' method of an enum: " + targetClass.getName());
                } catch (IllegalAccessException e) {
                    logger.warning("Cannot execute the 'valueOf' method of an enum: " + targetClass.getName());
                } catch (InvocationTargetException e) {
                    logger.warning("Cannot execute the 'valueOf' method of an enum: " + targetClass.getName());
                }
            } else if (Class.class.equals(targetClass)) {

                if (value == null) {
                    return (T) Boolean.TRUE;
                }
                try {
                    targetValue = Class.forName(string);
                } catch (ClassNotFoundException e) {
                    logger.warning("Object property has been interpreted as class, but it cannot be found: " + string);
                }
            } else if (targetClass.isArray() && String.class.equals(targetClass.getComponentType())) {

                if (value == null) {
                    return (T) Boolean.TRUE;
                }

                // string array
                targetValue = StringTools.tokenizeToArray(string, ",");
            }
        } else if (Integer.class.equals(valueClass)) {

            if (value == null) {
                return (T) Boolean.TRUE;
            }

            // from Integer to other
            Integer i = (Integer) value;
            if (int.class.equals(targetClass)) {
                targetValue = i;
            } else if (String.class.equals(targetClass)) {
                targetValue = Integer.toString(i);
            }
        } else if (Short.class.equals(valueClass)) {
            if (value == null) {
                return (T) Boolean.TRUE;
            }

            // from Short to other
            Short i = (Short) value;
            if (short.class.equals(targetClass)) {
                targetValue = i;
            } else if (String.class.equals(targetClass)) {
                targetValue = Short.toString(i);
            }
        } else if (Long.class.equals(valueClass)) {
            if (value == null) {
                return (T) Boolean.TRUE;
            }

            // from Long to other
            Long i = (Long) value;
            if (long.class.equals(targetClass)) {
                targetValue = i;
            } else if (String.class.equals(targetClass)) {
                targetValue = Long.toString(i);
            }
        } else if (Float.class.equals(valueClass)) {
            if (value == null) {
                return (T) Boolean.TRUE;
            }

            // from Float to other
            Float i = (Float) value;
            if (float.class.equals(targetClass)) {
                targetValue = i;
            } else if (String.class.equals(targetClass)) {
                targetValue = Float.toString(i);
            }
        } else if (Double.class.equals(valueClass)) {
            if (value == null) {
                return (T) Boolean.TRUE;
            }

            // from Double to other
            Double i = (Double) value;
            if (double.class.equals(targetClass)) {
                targetValue = i;
            } else if (String.class.equals(targetClass)) {
                targetValue = Double.toString(i);
            }
        } else if (Byte.class.equals(valueClass)) {
            if (value == null) {
                return (T) Boolean.TRUE;
            }

            // from Byte to other
            Byte i = (Byte) value;
            if (byte.class.equals(targetClass)) {
                targetValue = i;
            } else if (String.class.equals(targetClass)) {
                targetValue = Byte.toString(i);
            }
        } else if (Boolean.class.equals(valueClass)) {
            if (value == null) {
                return (T) Boolean.TRUE;
            }

            // from Boolean to other
            Boolean i = (Boolean) value;
            if (boolean.class.equals(targetClass)) {
                targetValue = i;
            } else if (String.class.equals(targetClass)) {
                targetValue = Boolean.toString(i);
            }
        }

        return (T) targetValue;
    }

    /**
     * Copy the properties of the given bean to a new object. The new object is created using the
     * <code>Class.newInstance()</code> method and has to provide a basic constructor for the method call to work
     * properly. The copy is done using the function <code>copyProperties()</code> of this class.
     * 
     * @param <T>
     *            type of the bean
     * @param bean
     *            a bean to be copied. If null, null will be returned directly.
     * @return the copied bean
     */
    public static <T> T copyBean(T bean) {
        if (bean == null)
            return null;

        try {
            @SuppressWarnings("unchecked")
            T out = (T) bean.getClass().newInstance();
            BeanHelper.copyProperties(bean, out);
            return out;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create a copy of the bean: " + bean, e);
        }
    }

    /**
     * Copies the properties of the given beans using the method <code>copyProperties()</code> and returns a array of
     * the same type as the input array containing the copies. The types of the in/output parameter will be checked for
     * by the compiler. The target bean type will be the same as source bean type.
     * 
     * @param <T>
     *            type of the beans
     * @param array
     *            an array of beans to be copied. The type of the array must be
     *            equivalent to the type of the copied array. If null, null will be
     *            returned directly.
     * @return a array of copies of the equivalent beans in the input array
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] copyBeanArray(T[] array) {
        // A null targetClass means each element is copied to a new instance of its own class.
        return copyBeanArray(array, null);
    }

    /**
     * Copies the properties of the given beans using the method <code>copyProperties()</code> and returns a array of
     * the same type as the input array containing the copies. The types of the in/output parameter will be checked for
     * by the compiler.
     * 
     * @param <T>
     *            type of the beans
     * @param array
     *            an array of beans to be copied. The type of the array must be
     *            equivalent to the type of the copied array. If null, null will be
     *            returned directly.
     * @param targetClass
     *            the class of the target bean
     * @return a array of copies of the equivalent beans in the input array
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] copyBeanArray(T[] array, Class<T> targetClass) {
        if (array == null)
            return null;

        try {
            // new array of same type and size
            T[] copy = (T[]) Array.newInstance(array.getClass().getComponentType(), array.length);
            int i = 0;

            for (T in : array) {
                if (in != null) {
                    // Without a targetClass each element is copied as its own runtime class, so
                    // subclass elements keep their class.
                    T out = (T) (targetClass != null ? targetClass.newInstance() : in.getClass().newInstance());
                    BeanHelper.copyProperties(in, out);
                    copy[i] = out;
                }

                // Advanced for every element, so null elements stay null at the same index and
                // copies keep their positions.
                ++i;
            }
            return copy;
        } catch (Exception e) {
            // Every failure, including instantiation and copy errors, surfaces as
            // IllegalArgumentException here, unlike copyBean.
            throw new IllegalArgumentException("Cannot create a instance of a bean class", e);
        }
    }
}
