package com.dorlero.MapItFast.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for form folders and caches.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists())
            return;
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Copies a file, or a folder with everything in it, to target. Folders are created as needed.
     */
    public static void copyRecursive(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs())
                throw new IOException("Cannot create directory " + target.getAbsolutePath());
            String[] children = source.list();
            if (children != null)
                for (String child : children)
                    copyRecursive(new File(source, child), new File(target, child));
        } else {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs())
                throw new IOException("Cannot create directory " + parent.getAbsolutePath());
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0)
                    out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Writes bytes as a new document named name in the folder dir and returns the new document's
     * URI string. A folder on the file system (file: URI) adds the type's extension to the name
     * itself, so a name that already ends with it is passed without it.
     */
    public static String saveBytes(byte[] data, String name, androidx.documentfile.provider.DocumentFile dir, String mimeType, android.content.Context context) throws IOException {
        String extension = "file".equals(dir.getUri().getScheme()) ? android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        if (extension != null && name.endsWith("." + extension))
            name = name.substring(0, name.length() - extension.length() - 1);
        androidx.documentfile.provider.DocumentFile file = dir.createFile(mimeType, name);
        if (file == null)
            throw new IOException("Cannot create " + name);
        try (OutputStream out = context.getContentResolver().openOutputStream(file.getUri())) {
            if (out == null)
                throw new IOException("Cannot open " + file.getUri());
            out.write(data);
        }
        return file.getUri().toString();
    }

    /**
     * File system path of a folder or document picked through the storage access framework, or
     * null when the URI cannot be mapped to one. "primary:Maps" becomes the external storage root
     * plus "/Maps"; "ABCD-1234:Maps" becomes "/storage/ABCD-1234/Maps"; file URIs give their path.
     */
    public static String getStoragePath(android.content.Context context, android.net.Uri uri) {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"com.android.externalstorage.documents".equals(uri.getAuthority()))
            return null;
        String documentId;
        try {
            documentId = android.provider.DocumentsContract.isDocumentUri(context, uri)
                    ? android.provider.DocumentsContract.getDocumentId(uri)
                    : android.provider.DocumentsContract.getTreeDocumentId(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (documentId == null)
            return null;
        int colon = documentId.indexOf(':');
        String volume = colon >= 0 ? documentId.substring(0, colon) : documentId;
        String relative = colon >= 0 ? documentId.substring(colon + 1) : "";
        String root = "primary".equalsIgnoreCase(volume)
                ? android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + volume;
        return relative.isEmpty() ? root : root + File.separator + relative;
    }

    /**
     * Total size in bytes of a file, or of all files in a folder and its subfolders.
     */
    public static long getDirectorySize(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists())
            return 0;
        if (!fileOrDirectory.isDirectory())
            return fileOrDirectory.length();
        long size = 0;
        File[] children = fileOrDirectory.listFiles();
        if (children != null)
            for (File child : children)
                size += getDirectorySize(child);
        return size;
    }

    /**
     * All files (not folders) in a folder and its subfolders.
     */
    public static java.util.List<File> listFilesRecursive(File directory) {
        java.util.List<File> files = new java.util.ArrayList<>();
        File[] children = directory == null ? null : directory.listFiles();
        if (children != null)
            for (File child : children) {
                if (child.isDirectory())
                    files.addAll(listFilesRecursive(child));
                else
                    files.add(child);
            }
        return files;
    }

    /**
     * The whole content of a file.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAllBytes(in);
        }
    }

    /**
     * Reads a stream to its end as UTF-8 text.
     */
    public static String readStream(InputStream in) throws IOException {
        return new String(readAllBytes(in), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static byte[] readAllBytes(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0)
            out.write(buffer, 0, length);
        return out.toByteArray();
    }

    /**
     * Copies a document into the folder dir under the given name and returns the new document's
     * URI string, or null when the copy fails.
     */
    public static String copyDocument(androidx.documentfile.provider.DocumentFile source, String name, androidx.documentfile.provider.DocumentFile dir, String mimeType, android.content.Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(source.getUri())) {
            if (in == null)
                return null;
            return saveBytes(readAllBytes(in), name, dir, mimeType, context);
        } catch (IOException | RuntimeException e) {
            FileLogger.logThrowable(e);
            return null;
        }
    }

    /**
     * Moves the file sourceName in sourceDir to targetDir under targetName and returns the new
     * path. The file is copied and deleted when a rename is not possible.
     */
    public static String moveFile(String sourceDir, String sourceName, String targetDir, String targetName) throws IOException {
        File source = new File(sourceDir, sourceName);
        File target = new File(targetDir, targetName);
        if (!source.renameTo(target)) {
            copyRecursive(source, target);
            source.delete();
        }
        return target.getPath();
    }
}
