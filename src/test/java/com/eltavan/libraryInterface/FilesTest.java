/*
 * Checks the file helpers in hdUtil and UnzipUtil under Robolectric. The tests cover which storage
 * folder is chosen as the external storage state changes, dp and pixel conversion at a fixed
 * density, recursive deletion, and unzipping that refuses entries pointing outside the target.
 * They also cover extracting a single entry under a new name. Each test builds its files inside a
 * TemporaryFolder, using zip to write archives from name and content pairs.
 */
package com.eltavan.libraryInterface;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.torlalin.blockpuzzleshift.BlockPuzzleShift;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a zip of name and content pairs; a name ending in "/" is a folder. */
    private File zip(String name, String... entries) throws IOException
    {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
        {
            // Entries are read two at a time, name then content, so callers must pass an even
            // count.
            for (int n = 0; n < entries.length; n += 2)
            {
                out.putNextEntry(new ZipEntry(entries[n]));
                // A folder entry such as "d/" is given "" and so gets zero bytes.
                out.write(entries[n + 1].getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void storagePathsPreferMountedExternalStorage()
    {
        Activity activity = Robolectric.buildActivity(BlockPuzzleShift.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(hdUtil.GetSdcardStoragePath(activity));
        // With no mounted external storage there is no sdcard path, and the extract path falls
        // back to the internal files folder.
        assertEquals(activity.getFilesDir().getPath() + File.separator, hdUtil.GetSystemStoragePath(activity));
        assertEquals(hdUtil.GetSystemStoragePath(activity), hdUtil.GetExtractPath(activity));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The expected path is absolute and ends in a separator, matching the form
        // GetSdcardStoragePath returns.
        String external = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator;
        assertEquals(external, hdUtil.GetSdcardStoragePath(activity));
        assertEquals(external, hdUtil.GetExtractPath(activity));
    }

    @Test
    public void pixelsAndDpConvertAtTheScreenDensity()
    {
        RuntimeEnvironment.setQualifiers("xxhdpi");
        Context context = RuntimeEnvironment.getApplication();
        // At xxhdpi the density is 3, so 10 dp gives 30 px. 32 px is 10.67 dp, which comes back as
        // 10: the fraction is dropped rather than rounded, since rounding would give 11.
        assertEquals(30, hdUtil.PixelFromDP(10, context));
        assertEquals(10, hdUtil.DPFromPixel(32, context));
    }

    @Test
    public void deleteDirectoryRemovesANestedTree() throws IOException
    {
        File root = tmp.newFolder("root");
        new File(root, "a/b").mkdirs();
        Files.write(new File(root, "x").toPath(), "x".getBytes());
        Files.write(new File(root, "a/b/y").toPath(), "y".getBytes());
        hdUtil.DeleteDirectory(root.getPath());
        assertFalse(root.exists());
    }

    @Test
    public void unzipWritesTheArchiveAndRefusesEntriesOutsideTheTarget() throws IOException
    {
        File out = new File(tmp.getRoot(), "out");
        // The archive has a top-level file, a folder entry "d/" with a file inside it, and
        // "e/c.txt", whose folder has no entry of its own.
        UnzipUtil.unzip(zip("game.zip", "a.txt", "ay", "d/", "", "d/b.txt", "bee", "e/c.txt", "sea").getPath(), out.getPath());
        assertEquals("ay", read(new File(out, "a.txt")));
        assertEquals("bee", read(new File(out, "d/b.txt")));
        // A folder with no entry of its own is made for the files in it.
        assertEquals("sea", read(new File(out, "e/c.txt")));

        tmp.newFolder("out2");
        // Both names climb out of out. The second lands in out2, which does exist, so the refusal
        // cannot rest on the destination folder being absent.
        for (String outside : new String[] {"../evil.txt", "../out2/evil.txt"})
        {
            try
            {
                // The archive name includes the entry name's length (11 and 16) to keep each file
                // new. A repeated name would make newFile throw an IOException, which the catch
                // would take as a refusal.
                UnzipUtil.unzip(zip("evil" + outside.length() + ".zip", outside, "evil").getPath(), out.getPath());
                fail(outside);
            }
            catch (IOException e)
            {
                // out/../evil.txt resolves beside out, so this checks that nothing was written
                // outside before the failure.
                assertFalse(new File(out, outside).exists());
            }
        }
    }

    @Test
    public void extractFileWritesOneEntryUnderANewName() throws IOException
    {
        // As Natives does for the third way of loading native-lib, at versionCode 1.
        String entry = "lib/" + Build.CPU_ABI + "/libnative-lib.so";
        File apk = zip("app.apk", "lib/other/libnative-lib.so", "other", entry, "native");
        // The entry matching the device ABI is chosen over the other one. Only the last part of
        // the new name is used: the file lands directly under the root, and no "lib" folder is
        // made.
        UnzipUtil.extractFile(apk.getPath(), entry, tmp.getRoot().getPath(), "lib/libnative-lib1.so");
        assertEquals("native", read(new File(tmp.getRoot(), "libnative-lib1.so")));
        assertFalse(new File(tmp.getRoot(), "lib").exists());
    }
}
