/*
 * Static helpers over java.io files. Every writer goes through write, which first makes the file
 * and its parent folders with createFile, then overwrites or appends UTF-8 bytes; failures are
 * logged through FileLogUtils and never reach the caller. Every reader goes through readBytes, so
 * readText, readLines and readWavData return null when the file cannot be read. Deletion walks
 * folders depth first, removing children before their parent. pcmToWav and readWavData share one
 * fixed 44-byte WAV header: the first writes it in front of raw PCM and the second cuts it off.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件读写工具：reading, writing, copying and deleting files of the module's storage.
 */
public class FileUtils2 {

    /**
     * The canonical RIFF header: 12 bytes of RIFF, a 24-byte fmt chunk and the 8-byte data chunk
     * head. readWavData assumes exactly this layout.
     */
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * False for a null or empty list (no file list means a broken pack), else whether every
     * listed path exists.
     */
    public static boolean allFilesExist(List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        for (String path : paths) {
            if (!new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    public static void appendText(String text, String path) {
        // Adds the text's UTF-8 bytes after any existing content, creating the file and its
        // folders first if they are missing.
        write(path, text.getBytes(StandardCharsets.UTF_8), true);
    }

    public static void writeString(String content, String path) {
        // Append is false, so a null content truncates the file to empty.
        write(path, content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8), false);
    }

    /** One line per item, its toString(). */
    public static void writeLines(List<?> lines, String path) {
        StringBuilder text = new StringBuilder();
        if (lines != null) {
            for (Object line : lines) {
                // StringBuilder.append(Object) writes "null" for a null item. Every line, the last
                // included, ends with '\n'; a null list gives an empty file.
                text.append(line).append('\n');
            }
        }
        writeString(text.toString(), path);
    }

    private static void write(String path, byte[] data, boolean append) {
        // When the file can't be created, nothing is written and the void return leaves the caller
        // unaware.
        File file = createFile(path);
        if (file == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(data);
        } catch (IOException e) {
            FileLogUtils.logWithStack("FileUtils2", "write " + path, e);
        } finally {
            // Runs after a failed write too, so the stream is never left open.
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies the first maxBytes bytes of src to dst. */
    public static void copyFile(String src, String dst, long maxBytes) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            long left = maxBytes;
            int read;
            // Each read is capped at what is left. With maxBytes 10000 it reads 8192 and then at
            // most 1808 bytes; with maxBytes 0 or less, dst is created empty. A shorter source is
            // copied whole.
            while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    /** Creates the file and its parent folders; returns it, or null when it cannot be created. */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            // getParent is null for a bare file name, and makeDirs ignores null. When the folders
            // can't be made, createNewFile throws and the method returns null.
            makeDirs(file.getParent());
            // An existing file is returned untouched; any truncation happens later in
            // FileOutputStream.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static void makeDirs(String path) {
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    /** Deletes what the folder holds, and the folder itself too when alsoDir. */
    public static void deleteContents(String dir, boolean alsoDir) {
        File folder = new File(dir);
        // listFiles is null when dir is not a readable folder; then only the folder's own delete
        // can happen.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (alsoDir) {
            folder.delete();
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        deleteRecursively(new File(path));
    }

    public static void deleteFileTree(File file) {
        deleteRecursively(file);
    }

    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        // Children go first because File.delete fails on a folder that is not empty. A plain file
        // lists null and is deleted directly; failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** The file of the same folder whose name differs only in case, or the file itself if none. */
    public static File findFileIgnoreCase(File file) {
        // A file with no parent folder is returned as it is. The first case-insensitive match in
        // listing order wins, and that can be the exact name itself.
        File[] siblings = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (siblings != null) {
            for (File sibling : siblings) {
                if (sibling.getName().equalsIgnoreCase(file.getName())) {
                    return sibling;
                }
            }
        }
        return file;
    }

    /** The file system path of a file: or content: Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A content: Uri, or any other scheme, goes to the resolver's "_data" column. A provider
        // without that column throws, which is logged and gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            FileLogUtils.logWithStack("FileUtils2", "getPath " + uri, e);
        }
        return null;
    }

    /** Absolute paths of every file under dir, sub folders included. */
    public static ArrayList<String> listAllFiles(String dir) {
        ArrayList<String> result = new ArrayList<>();
        File[] children = new File(dir).listFiles();
        if (children != null) {
            // Sorting by path makes the order repeatable. Each sub folder's files are inserted
            // where the folder sorts, depth first; a missing dir gives an empty list.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    result.addAll(listAllFiles(child.getAbsolutePath()));
                } else {
                    result.add(child.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /** Writes a mono WAV file: the 44-byte header, then the PCM data of pcm. */
    public static boolean pcmToWav(File pcm, File wav, long sampleRate, int bufferSize, byte bitsPerSample) {
        long dataLength = pcm.length();
        // Mono only: 16000 Hz at 16 bits gives 32000 bytes per second and a block align of 2.
        long byteRate = sampleRate * bitsPerSample / 8;
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wav)) {
            byte[] header = new byte[WAV_HEADER_SIZE];
            putText(header, 0, "RIFF");
            // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the
            // data.
            putInt(header, 4, dataLength + 36);
            putText(header, 8, "WAVEfmt ");
            // The fmt chunk is 16 bytes long, audio format 1 means PCM and there is 1 channel; the
            // high bytes of these two-byte fields stay 0 from array creation.
            putInt(header, 16, 16);
            header[20] = 1;
            header[22] = 1;
            putInt(header, 24, sampleRate);
            putInt(header, 28, byteRate);
            header[32] = (byte) (bitsPerSample / 8);
            header[34] = bitsPerSample;
            putText(header, 36, "data");
            // The PCM length is taken before copying; putInt keeps only its low 32 bits.
            putInt(header, 40, dataLength);
            out.write(header);
            // The buffer is at least 1024 bytes even when bufferSize is smaller, zero or negative.
            byte[] buffer = new byte[Math.max(bufferSize, 1024)];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            FileLogUtils.logWithStack("FileUtils2", "pcmToWav", e);
            return false;
        }
    }

    private static void putText(byte[] into, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            // Casting each char to a byte suits ASCII tags only.
            into[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] into, int at, long value) {
        for (int i = 0; i < 4; i++) {
            // Little-endian, as WAV requires: 16000 = 0x3E80 is written as 80 3E 00 00.
            into[at + i] = (byte) (value >> (8 * i));
        }
    }

    public static byte[] readBytes(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A missing file and a failed read both give null.
            return null;
        }
    }

    /** The PCM data of a WAV file, without its 44-byte header; null if unreadable. */
    public static byte[] readWavData(File wav) {
        byte[] data = readBytes(wav.getPath());
        // A file shorter than the header gives null; a file of exactly 44 bytes gives an empty
        // array.
        if (data == null || data.length < WAV_HEADER_SIZE) {
            return null;
        }
        return Arrays.copyOfRange(data, WAV_HEADER_SIZE, data.length);
    }

    /** The lines of a text file, or null when it cannot be read. */
    public static ArrayList<String> readLines(String path) {
        String text = readText(path);
        if (text == null) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<>();
        // trim strips the '\r' of CRLF endings. Blank lines are dropped, so the list can hold
        // fewer lines than the file.
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    public static String readText(String path) {
        return readText(new File(path), "utf-8");
    }

    public static String readText(File file) {
        return readText(file, "utf-8");
    }

    /** The file's text in the given charset, or null when it cannot be read. */
    public static String readText(File file, String charset) {
        byte[] data = readBytes(file.getPath());
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean rename(String from, String to) {
        // Returns renameTo's result; there is no copy fallback, so false leaves the source in
        // place.
        return new File(from).renameTo(new File(to));
    }
}
