/*
 * Returns one shared instance for equal strings through a static LruMap mapping each string to
 * itself; pooling can be switched off globally, and hit, miss and size counts are exposed.
 */
package at.allaza.ie.tools;

import at.allaza.util.collections.LruMap;

public class StringPool
{
    private static LruMap<String, String> pool = new LruMap<String, String>(30000, 30000, 0.75f, null);
    private static boolean enabled = true;

    public static String get(String string)
    {
        if (string == null)
            return null;
        if (!enabled)
            return string;
        // Lookup and insert run under one class lock, so two threads cannot both insert the same
        // string.
        synchronized (StringPool.class)
        {
            String ref = pool.get(string);
            if (ref == null)
            {
                pool.put(string, string);
                return string;
            }
            return ref;
        }
    }

    public static long getHitCount()
    {
        return pool.getHitCount();
    }

    public static long getMissCount()
    {
        return pool.getMissCount();
    }

    public static int getSize()
    {
        return pool.size();
    }

    public static void setEnabled(boolean enabled)
    {
        StringPool.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }
}
