package at.allaza.ie.tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Use this class to load READ-ONLY resources from jar archives.
 */
public class ResourceLoader
{

    /**
     * Loads a resource from the package of the given class.
     */
    public static InputStream getInputStream(Class<?> clazz, String file) throws IOException
    {
        // The package prefix keeps its trailing dot, e.g. "a.b.C" gives "a.b.", so the file name
        // is appended straight after the slash.
        String className = clazz.getName();
        String packageName = className.substring(0, clazz.getName().lastIndexOf('.')+1);
        // The absolute path is resolved from this class's loader, not from clazz's.
        InputStream st = ResourceLoader.class.getResourceAsStream
            (
                "/" + packageName.replace('.', '/') + file
            );
        // Turns a missing resource into an IOException instead of returning null.
        if (st == null)
            throw new IOException("resource '"+file+"' not found");
        return st;
    }

}
