/*
 * Robolectric tests of the FileTransUtils helpers. They cover progress from bytes done and total,
 * content type from a file's extension, the file name from a path, and FileDeleteUtils, which
 * deletes files but not folders. Files are made in a TemporaryFolder rule, which removes them
 * after each test.
 */
package com.huawei.rcs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileTransUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void progressTypeAndNameComeFromTheFigures() {
        // 512 of 2048 is 25 percent; a total of 0 gives 0 instead of a division by zero.
        assertEquals(25, FileTransUtils.getFileProgress(512, 2048));
        assertEquals(0, FileTransUtils.getFileProgress(512, 0));

        // The extension is matched without regard to case, as MP3 shows; some extensions map to a
        // general type constant and others to a full MIME type.
        assertEquals(FileTransUtils.CONTENT_TYPE_AUDIO, FileTransUtils.getFileType("Song.MP3"));
        assertEquals(FileTransUtils.CONTENT_TYPE_TEXT, FileTransUtils.getFileType("notes.txt"));
        assertEquals("application/pdf", FileTransUtils.getFileType("paper.pdf"));
        assertEquals(FileTransUtils.CONTENT_TYPE_IMAGE, FileTransUtils.getFileType("photo.jpeg"));
        assertEquals(FileTransUtils.CONTENT_TYPE_VIDEO, FileTransUtils.getFileType("clip.mp4"));
        assertEquals("application/msword", FileTransUtils.getFileType("letter.doc"));
        // A name with no extension, or no name at all, gives CONTENT_TYPE_OTHER.
        assertEquals(FileTransUtils.CONTENT_TYPE_OTHER, FileTransUtils.getFileType("readme"));
        assertEquals(FileTransUtils.CONTENT_TYPE_OTHER, FileTransUtils.getFileType(null));

        assertEquals("c.txt", FileTransUtils.getFileName("a/b/c.txt"));
        // A trailing slash is dropped, so the last folder name is returned; null gives "unknown".
        assertEquals("b", FileTransUtils.getFileName("a/b/"));
        assertEquals("unknown", FileTransUtils.getFileName(null));
    }

    @Test
    public void filesAreDeletedButNotFolders() throws Exception {
        File one = folder.newFile("one.txt");
        File two = folder.newFile("two.txt");
        File three = folder.newFile("three.txt");
        File sub = folder.newFolder("sub");

        FileTransUtils.FileDeleteUtils.deleteFile(one.getPath());
        FileTransUtils.FileDeleteUtils.deleteFile(sub.getPath());
        FileTransUtils.FileDeleteUtils.deleteFileList(Arrays.asList(two.getPath(), three.getPath()));
        // The list delete may finish after the call returns, so this polls up to 100 times, 20 ms
        // apart, about two seconds in all, until both files are gone.
        for (int i = 0; i < 100 && (two.exists() || three.exists()); i++) {
            Thread.sleep(20);
        }

        assertFalse(one.exists());
        assertFalse(two.exists());
        assertFalse(three.exists());
        // deleteFile leaves the directory in place.
        assertTrue(sub.isDirectory());
    }

    @Test
    public void deleterResultCodesTellWhatHappened() throws Exception {
        // Each deleter is built for one path through its String constructor, made accessible, and
        // call() returns its result code.
        Constructor<FileTransUtils.FileDeleteUtils> deleter =
                FileTransUtils.FileDeleteUtils.class.getDeclaredConstructor(String.class);
        deleter.setAccessible(true);
        File file = folder.newFile("gone.txt");

        // 0 when the file is deleted, 2 when it no longer exists, and 3 for a directory or an
        // empty path.
        assertEquals(0, deleter.newInstance(file.getPath()).call().intValue());
        assertEquals(2, deleter.newInstance(file.getPath()).call().intValue());
        assertEquals(3, deleter.newInstance(folder.getRoot().getPath()).call().intValue());
        assertEquals(3, deleter.newInstance("").call().intValue());
    }
}
