/*
 * Extracts zip archives from a file path into a directory. unzip writes every entry under a
 * destination and rejects any entry whose resolved path falls outside it. The four-argument
 * extractFile copies one named file entry to a chosen path. Both read the archive through a
 * ZipInputStream and pass each file entry to the private extractFile, which copies the current
 * entry's bytes. The streams are closed in finally blocks.
 */
package com.eltavan.libraryInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This utility extracts files and directories of a standard zip file to a
 * destination directory.
 *
 */
public class UnzipUtil
{

    /**
     * Size of the buffer used for each read in the private extractFile.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Extracts a zip file specified by the zipFilePath to a directory specified
     * by destDirectory (will be created if does not exists)
     *
     * @param zipFilePath
     * @param destDir
     * @throws IOException
     */
    public static void unzip(String zipFilePath, String destDir) throws IOException
    {
        File dir = new File(destDir);

        if (!dir.exists())
        {
            // mkdir creates only the final directory, not any missing parents.
            dir.mkdir();
        }

        String basePath = new File(destDir + File.separator).getCanonicalPath();
        // The trailing separator stops a sibling that shares the name prefix from passing. For
        // example, with base /data/out, a path /data/outside/x starts with "/data/out" but not
        // with "/data/out/".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try
        {
            ZipEntry entry = zipIn.getNextEntry();

            while (entry != null)
            {
                String filePath = destDir + File.separator + entry.getName();

                // The canonical form resolves ".." and links. An entry named "../x.txt" resolves
                // outside basePath and throws. Equality with basePath lets an entry that resolves
                // to the directory itself through.
                String canonicalPath = new File(filePath).getCanonicalPath();
                if (!canonicalPath.equals(basePath) && !canonicalPath.startsWith(basePrefix))
                {
                    zipIn.close();
                    throw new IOException("Entry is outside of the target directory: " + entry.getName());
                }

                if (!entry.isDirectory())
                {
                    // An archive may list a file without an entry for its folder.
                    new File(filePath).getParentFile().mkdirs();
                    // Copies only the current entry, because reads on a ZipInputStream stop at the
                    // end of the positioned entry.
                    extractFile(zipIn, filePath);
                } else
                {
                    File dirTmp = new File(filePath);
                    dirTmp.mkdirs();
                }
                // Skips any unread rest of the entry, so getNextEntry starts at the following
                // header.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
        finally
        {
            zipIn.close();
        }
    }

    /**
     * Scans entries in order and extracts the first non-directory entry whose name equals
     * zipEntryFileName exactly. Only the last path component of extractFileName is kept, so
     * "a/b/c.dat" (with "/" as separator) is written to extractPath/c.dat. If no entry matches,
     * nothing is written and no error is raised.
     */
    public static void extractFile(String zipFilePath, String zipEntryFileName, String extractPath, String extractFileName) throws IOException
    {
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try
        {
            ZipEntry entry = zipIn.getNextEntry();

            while (entry != null)
            {
                if (!entry.isDirectory() && zipEntryFileName.equals(entry.getName()))
                {
                    int pos = extractFileName.lastIndexOf(File.separator);
                    if (pos > -1)
                        extractFileName = extractFileName.substring(pos + 1, extractFileName.length());

                    String filePath = extractPath + File.separator + extractFileName;
                    extractFile(zipIn, filePath);
                    // Stops after the first match. Later entries with the same name are ignored.
                    break;
                }
                else
                    zipIn.closeEntry();

                entry = zipIn.getNextEntry();
            }
        }
        finally
        {
            zipIn.close();
        }
    }

    /**
     * Extracts a zip entry (file entry)
     *
     * @param zipIn
     * @param filePath
     * @throws IOException
     */
    private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException
    {
        // Creates the target file or truncates an existing one.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try
        {
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;

            // read returns -1 at the end of the current entry, not the end of the archive.
            while ((read = zipIn.read(bytesIn)) != -1)
            {
                bos.write(bytesIn, 0, read);
            }
        }
        finally
        {
            bos.close();
        }
    }
}
