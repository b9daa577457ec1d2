/*
 * Checks with Robolectric that FileSystem writes a file to external storage, reads it back and
 * leaves no descriptor open under that storage. It also checks that a write whose folder cannot be
 * made returns false. The open-file check reads the process's own descriptor table, so it needs a
 * system with /proc, such as Linux.
 */
package by.soldeto.lib.helper.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {

    @Test
    public void fileIsWrittenAndReadBackAndClosedAndAFailedWriteSaysSo() throws Exception {
        // Storage is marked mounted first, so the write and the read both have external storage to
        // use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileSystem.writeToFile("text".getBytes(), "/notes", "/notes", "a.txt"));
        assertEquals("text", new FileSystem().readStringFromSd("notes", "a.txt"));
        // An empty list prints as "[]", so a failure here shows the path of each file the write or
        // read left open.
        assertEquals("[]", openFilesUnder(FileSystem.getExternalStorage()).toString());

        // "a.txt" is a file, so no folder can be made under it.
        assertFalse(FileSystem.writeToFile("text".getBytes(), "/notes", "/notes/a.txt", "b.txt"));
    }

    /** The files this process holds open under dir, read from Linux's /proc. */
    private static List<String> openFilesUnder(File dir) throws IOException {
        List<String> open = new ArrayList<String>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Each entry in /proc/self/fd is a symbolic link to the file that descriptor
                // holds. An entry can vanish between listing and reading, which throws and is
                // skipped.
                String target = Files.readSymbolicLink(fd.toPath()).toString();
                // The canonical path is used because link targets are resolved paths.
                if (target.startsWith(dir.getCanonicalPath())) {
                    open.add(target);
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return open;
    }
}
