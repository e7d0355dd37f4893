/*
 * A string cache that stores each key as a file in one directory and evicts the least recently
 * used files once a count or byte limit is reached. Instances are shared per directory and process
 * through open, and all file work goes through the inner CacheStore, which tracks total size, file
 * count and each file's last-use time. Stored text may start with an expiry header; getAsString
 * checks it, deletes entries past their lifetime and returns the rest. If the directory cannot be
 * created, storage stays null, reads return null and writes do nothing.
 */
package com.zaltator.secondary.cache;

import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PathUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiskCache {


    /**
     * Keyed by absolute path plus process id, so each process gets its own instance and counters
     * for the same directory.
     */
    private static Map<String, DiskCache> instances = new HashMap<String, DiskCache>();
    private CacheStore storage;


    private DiskCache(File diskDir, long maxSize, int maxCount) {

        // Returning early leaves storage null, which every public method checks before touching
        // files.
        if (!diskDir.exists() && !diskDir.mkdirs()) {
            FileLogUtils.debug("ETSCache", "ETSCache : mCacheManager   !cacheDir.exists() && !cacheDir.mkdirs()");
            return;
        }
        storage = new CacheStore(diskDir, maxSize, maxCount);
    }

    /**
     * 获取磁盘缓存实例。
     */
    public static DiskCache getInstance() {
        // Uses the directory from PathUtils.getDataDir with a limit of 100,000,000 bytes and
        // Integer.MAX_VALUE files.
        return forPath(PathUtils.getDataDir());
    }


    /**
     * 打开缓存目录，若缓存目录已存在则读取，若不存在则创建。缓存默认阀值配置： 最大缓存空间:100M
     *
     * @param cacheDir 缓存目录路径
     */
    private static DiskCache forPath(String cacheDir) {
        return open(new File(cacheDir), 100 * 1000 * 1000L, Integer.MAX_VALUE);
    }

    public boolean remove(String key){
        // Returns true when there is no storage or the key is null, and false when the delete
        // fails or throws.
        boolean result = true;

        try {
            if (storage != null && key != null) {
                result = storage.deleteEntry(key);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * Synchronized on the class, so two threads opening the same directory get one shared
     * instance.
     */
    private static synchronized DiskCache open(File cacheDir, long maxSize, int maxCount) {

        // getAbsoluteFile() prints as the absolute path, so this lookup key matches the one stored
        // below.
        DiskCache cache = instances.get(cacheDir.getAbsoluteFile() + pidSuffix());

        if (cache == null) {
            cache = new DiskCache(cacheDir, maxSize, maxCount);
            instances.put(cacheDir.getAbsolutePath() + pidSuffix(), cache);
        }
        return cache;
    }

    /**
     * Suffix that keeps a separate instance per process.
     */
    private static String pidSuffix() {
        return "_" + android.os.Process.myPid();

    }

    /**
     * Returns the stored text without its expiry header, or null when there is no storage, no
     * file, an expired entry or a read failure. touchFile marks the key as recently used before
     * the existence check, which moves it later in eviction order.
     */
    public String getAsString(String key) {
        // Starts empty so the file's text can be appended to it.
        String result = "";

        try {
            if (storage == null) {
                result = null;
            } else {

                File file = storage.touchFile(key);
                if (!file.exists()) {
                    result = null;
                } else {

                    BufferedReader reader = null;
                    boolean expired = false;
                    try {
                        reader = new BufferedReader(new FileReader(file));
                        char[] buf = new char[1024];
                        int n;
                        // Reads in chunks of up to 1024 chars and appends each to the growing
                        // string.
                        while ((n = reader.read(buf)) != -1) {
                            result += new String(buf, 0, n);
                        }
                        // Example: the text "0000000001000-60 v" has a 13-char creation time in
                        // milliseconds, a '-' at index 13 and a lifetime of 60 seconds before the
                        // first space, so it counts as expired once the clock passes 61000 ms and
                        // otherwise returns "v"; text without such a header is returned unchanged.
                        if (ExpiryCodec.isExpiredString(result)) {
                            expired = true;
                            result = null;
                        } else {
                            result = ExpiryCodec.stripHeader(result);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                    } catch (Error e) {
                        e.printStackTrace();
                        FileLogUtils.logWithStack("ETSCache", "getAsString Error", e);
                        result = null;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 已过期的缓存直接删除
                    if (expired) {
                        // Deleted only after the reader is closed; remove goes through
                        // deleteEntry, so the totals drop with the file.
                        remove(key);
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } catch (Error e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public void putInt(String key, int value) {
        // Stored as decimal text, which getInt parses back.
        putString(key, "" + value);
    }


    public void putString(String key, String value) {
        try {
            // A null value is written as the text "null", which getAsString later returns as that
            // text, not as null.
            if (value == null) {
                value = "null";
            }

            if (storage == null) {
            } else {
                BufferedWriter writer = null;
                File file = storage.fileFor(key);
                // Overwriting takes the old file's size and count out of the totals first, because
                // recordEntry below adds the new file back in.
                if (file.exists()) {
                    storage.currentSize.addAndGet(-storage.fileSize(file));
                    storage.currentCount.addAndGet(-1);
                    storage.lastModifiedMap.remove(file);
                }
                try {

                    writer = new BufferedWriter(new FileWriter(file), 1024);
                    writer.write(value);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {

                    if (writer != null) {
                        try {
                            writer.flush();
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs in finally, so the file is counted and stamped even when the write
                    // threw.
                    storage.recordEntry(file);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 when the key is missing, expired or its text does not parse as an int.
     */
    public int getInt(String key) {
        int result = 0;
        String value = getAsString(key);
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static class ExpiryCodec {

        /**
         * Leading zeros are stripped from the time before parsing; any parse error is caught and
         * the entry then counts as not expired.
         */
        private static boolean isExpired(byte[] bytes) {
            boolean flag = false;

            try {
                String[] header = splitHeader(bytes);
                if (header != null && header.length == 2) {
                    String remove0 = header[0];
                    while (remove0.startsWith("0")) remove0 = remove0.substring(1);
                    long createAt = Long.valueOf(remove0).longValue();
                    long offDueSeconds = Long.valueOf(header[1]).longValue();
                    if (System.currentTimeMillis() > createAt + offDueSeconds * 1000)
                        flag = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            return flag;
        }

        private static boolean isExpiredString(String str) {
            return isExpired(str.getBytes());
        }

        /**
         * Element 0 is bytes 0 to 12, the creation time; element 1 runs from byte 14 up to the
         * first space, the lifetime in seconds.
         */
        private static String[] splitHeader(byte[] data) {
            if (hasHeader(data))
                return (new String[]{
                        new String(copyRange(data, 0, 13)),
                        new String(copyRange(data, 14, indexOfChar(data, ' '))
                        )});
            return null;
        }

        private static boolean hasHeader(byte[] bytes) {
            // Requires a '-' at index 13 and the first space past index 14, so the lifetime has at
            // least one byte.
            return bytes != null && bytes.length > 15 && bytes[13] == '-' && indexOfChar(bytes, ' ') > 14;
        }

        public static int indexOfChar(byte[] data, char ch) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Throws when to is before from; bytes past the end of the source are left as zero in the
         * copy.
         */
        private static byte[] copyRange(byte[] original, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        /**
         * With a header present, drops everything up to and including the first space; otherwise
         * returns the text as given.
         */
        private static String stripHeader(String val) {
            if (val == null || !hasHeader(val.getBytes()))
                return val;
            else return val.substring(val.indexOf(' ') + 1);
        }
    }


    /**
     * Tracks the files under one directory with running totals of their byte size and count;
     * DiskCache reads and adjusts these fields directly when overwriting.
     */
    public class CacheStore {

        /**
         * Last-use time per file, from which evictOldest picks what to delete; synchronized
         * because the startup scan fills it on another thread.
         */
        private final Map<File, Long> lastModifiedMap =
                Collections.synchronizedMap(new HashMap<File, Long>());

        private final long maxSize;
        private final int maxCount;
        private final AtomicLong currentSize;
        private final AtomicInteger currentCount;
        File directory;


        private CacheStore(File dir, long maxSize, int maxCount) {
            directory = dir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            currentSize = new AtomicLong();
            currentCount = new AtomicInteger();
            // The scan runs on a background thread, so right after construction the totals may not
            // yet include files already on disk.
            scanExisting();
        }

        /**
         * The totals drop only if the file was really deleted, but the map entry is removed either
         * way.
         */
        private boolean deleteEntry(String key) {
            File file = fileFor(key);
            long size = fileSize(file);
            boolean deleted = file.delete();
            if (deleted) {
                currentSize.addAndGet(-size);
                currentCount.addAndGet(-1);
            }
            lastModifiedMap.remove(file);
            return deleted;
        }


        private void scanExisting() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    File[] files = directory.listFiles();
                    if (files == null)
                        return;
                    // Sums are kept locally and added to the atomic totals once, after the loop.
                    int size = 0;
                    int count = 0;
                    for (File file : files) {
                        size += fileSize(file);
                        ++count;
                        lastModifiedMap.put(file, file.lastModified());
                    }
                    currentSize.addAndGet(size);
                    currentCount.addAndGet(count);
                }
            }).start();
        }


        /**
         * Evicts least recently used files until one more file fits under maxCount, then until
         * this file's bytes fit under maxSize, then adds it and stamps it with the current time.
         * Example: with maxSize 100 and a total of 90, a 20-byte file evicts oldest files until
         * the total is at most 80.
         */
        private void recordEntry(File file) {
            int count = currentCount.get();
            while (count + 1 > maxCount) {
                long size = evictOldest();
                count = currentCount.addAndGet(-1);
                currentSize.addAndGet(-size);
            }
            currentCount.addAndGet(1);


            long valueSize = fileSize(file);
            long currentSize = this.currentSize.get();
            while (currentSize + valueSize > maxSize) {
                long freedSize = evictOldest();
                currentSize = this.currentSize.addAndGet(-freedSize);
            }
            this.currentSize.addAndGet(valueSize);
            /** 记录最近修改时间 */
            long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            lastModifiedMap.put(file, currentTime);
        }


        private File touchFile(String key) {
            File file = fileFor(key);
            long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            lastModifiedMap.put(file, currentTime);
            return file;
        }


        private File fileFor(String key) {
            // The file name is the decimal hashCode of the key, so keys with equal hash codes
            // share one file.
            File file = new File(directory, "" + key.hashCode());
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return file;
        }


        private long fileSize(File file) {
            return file.length();
        }


        /**
         * Scans for the smallest last-use time while holding the map's lock, which
         * Collections.synchronizedMap requires during iteration; returns 0 when nothing is
         * tracked.
         */
        private long evictOldest() {
            if (lastModifiedMap.isEmpty())
                return 0;

            File lastModifiedFile = null;
            Set<Map.Entry<File, Long>> entries = lastModifiedMap.entrySet();
            synchronized (lastModifiedMap) {
                Long lastModified = null;
                for (Map.Entry<File, Long> entry : entries) {
                    if (lastModifiedFile == null) {
                        lastModifiedFile = entry.getKey();
                        lastModified = entry.getValue();
                    } else {
                        Long entryLMTStamp = entry.getValue();
                        if (entryLMTStamp < lastModified) {
                            lastModifiedFile = entry.getKey();
                            lastModified = entryLMTStamp;
                        }
                    }
                }
            }
            long size = 0L;
            if (lastModifiedFile != null) {
                size = fileSize(lastModifiedFile);
                // Drops the map entry whether or not the delete succeeds. The file's length is
                // returned either way.
                lastModifiedFile.delete();
                lastModifiedMap.remove(lastModifiedFile);
            }
            return size;
        }
    }

}
