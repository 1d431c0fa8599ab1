package at.allaza.util.directorywalker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDirectoryStepperTest {

    @Test
    void walksTheTreeBreadthFirstWithFilterAndExcludes(@TempDir File dir) throws IOException {
        // b.log fails the .txt filter, and skip/d.txt lies under an excluded directory. The nested
        // e.txt checks depth.
        for (String name : new String[] {"a.txt", "b.log", "sub/deeper/e.txt", "sub/c.txt", "skip/d.txt"}) {
            File file = new File(dir, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // Backslashes are turned into '/' so the expected paths match on every platform.
        String root = dir.getPath().replace('\\', '/');
        FileParserSettings settings = new FileParserSettings(root, f -> f.getName().endsWith(".txt"), List.of("skip"), true);
        settings.setResolveLinks(true);
        settings.setCheckUrisExist(true);

        List<String> files = new FileDirectoryStepper(settings).allFiles();
        // Breadth-first order: root files first, then sub, then sub/deeper.
        assertEquals(List.of(root + "/a.txt", root + "/sub/c.txt", root + "/sub/deeper/e.txt"), files);

        FileDirectoryStepper stepper = new FileDirectoryStepper(settings);
        FileEntryStruct first = stepper.getNextEntry();
        // The stepper hands out the root directory itself before any file.
        assertEquals(root, first.getFilename());
        // The URL is "file:" followed by the slash-separated path.
        assertEquals("file:" + root + "/a.txt", stepper.getNextEntry().getUrl());
    }

    @Test
    void aRootThatCannotBeListedIsSkipped(@TempDir File dir) throws IOException {
        new File(dir, "a.txt").createNewFile();
        String root = dir.getPath().replace('\\', '/');
        // The missing first root is skipped and the walk goes on with the next one. A null filter
        // lets every file through.
        FileParserSettings settings = new FileParserSettings(List.of(root + "/missing", root), null, List.of(), true);
        settings.setResolveLinks(true);
        assertEquals(List.of(root + "/a.txt"), new FileDirectoryStepper(settings).allFiles());
    }
}
