/*
 * Unpacks downloaded zip packages into a directory and packs files or folders into archives with
 * zip4j. Unpacking runs from unzipFileWithLimit, which may cut the file to a size, to
 * unzipFileAuto, which derives a password from a trailer at the file's end. unzipFile then checks
 * the MD5 against the file name, extracts with zip4j when encrypted or with java.util.zip
 * otherwise, and writes a file_list into the target. Packing runs from the password wrappers to
 * zipWithOptions, with resolveZipPath choosing the output path.
 */
package com.zaltator.secondary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipUtil {


    /**
     * Static and synchronized, so calls run one at a time on the ZipUtil class lock.
     */
    public static synchronized String unzipFile(File zipFile, String destDir, String zipPassword) throws ZipException {

        if (zipFile == null || !zipFile.exists()) {

            throw new ZipException("zip file was empty ");
        }

        String md5Val = Md5Utils.md5File(zipFile);
        String name = zipFile.getName();
        int indexOf = name.lastIndexOf(".");
        // The name before its last dot must equal the file's MD5: a file named abc123.zip passes
        // only if Md5Utils.md5File returns exactly abc123.
        String srcMd5Val = name.substring(0, indexOf);
        logInfo("unzip  md5Val = " + md5Val + " ,srcMd5Val = " + srcMd5Val + ",zipFile.getName() = " + zipFile.getName());

        if (!md5Val.equals(srcMd5Val)) {
            throw new ZipException("zip file was bad, zip file length : " + zipFile.length());
        }

        ZipFile localZipFile = new ZipFile(zipFile);
        // GBK sets how zip4j reads entry names; zipWithOptions writes archives with the same
        // charset.
        localZipFile.setFileNameCharset("GBK");
        if (!localZipFile.isValidZipFile()) {
            throw new ZipException("[" + zipFile.getName() + "]此压缩文件不合法,可能被损坏.");
        }

        File dstFile = new File(destDir);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }
        // Encrypted archives go to zip4j only after checkEntryNames passes. Unencrypted ones use
        // extractEntries, whose IllegalStateException is rethrown as a ZipException so callers see
        // one exception type.
        if (localZipFile.isEncrypted()) {
            localZipFile.setPassword(zipPassword);
            checkEntryNames(localZipFile, destDir);
            localZipFile.extractAll(destDir);
        } else {
            //使用自带的解压缩器
            try {
                extractEntries(zipFile.getPath(), destDir);
            } catch (IllegalStateException e) {
                throw new ZipException(e.getMessage());
            }
        }

        //创建整个课件资源文件(文件列表)
        List<String> fileList = FileUtils2.listAllFiles(destDir);
        // The listing covers destDir after extraction and is stored as file_list inside that same
        // directory.
        FileUtils2.writeLines(fileList, destDir + "/file_list");

        logInfo("unzip success : " + destDir);
        return destDir;
    }

    private static void logInfo(String message) {
        FileLogUtils.debug("ZipUtil", message);
    }

    /**
     * Canonical paths resolve .. and symbolic links. Example: base /data/pkg with entry ../x gives
     * /data/x and fails; the added separator keeps /data/pkg2 from counting as inside /data/pkg.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * One entry outside destDir aborts the whole extraction before anything is written, whereas
     * extractEntries skips such entries and goes on.
     */
    private static void checkEntryNames(ZipFile zip, String destDir) throws ZipException {
        File baseDir = new File(destDir);
        try {
            for (Object header : zip.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                if (!isInsideDir(baseDir, new File(baseDir, entryName))) {
                    throw new ZipException("zip entry outside destination: " + entryName);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e.getMessage());
        }
    }

    /**
     * Before extraction, a file longer than size is renamed to a .bak name, copied back under its
     * own name with size as the limit, and the .bak is removed. A name that StorageHelper.isEmpty
     * rejects throws FileNotFoundException.
     */
    public static String unzipFileWithLimit(String zipFileName, String destDir, long size) throws IOException, ZipException {

        if (!StorageHelper.isEmpty(zipFileName)) {

            File zipFile = new File(zipFileName);
            long fileLength = zipFile.length();

            FileLogUtils.debug("ZipUtil", "unExamZip  zipFileName = " + zipFileName + " ,zipFile.length() = " + fileLength + ",size = " + size);

            if (fileLength > size) {

                String tempName = zipFileName + ".bak";
                FileUtils2.rename(zipFileName , tempName);

                FileUtils2.copyFile(tempName , zipFileName , size);

                FileUtils2.deleteFile(tempName);

            }

        } else {
            throw new FileNotFoundException("zipFileName [" + zipFileName + "] was null ");
        }

        return unzipFileAuto(new File(zipFileName), destDir);
    }

    /**
     * Reads the last 336 bytes as UTF-8 text. Characters 0 to 7 must match a fixed tag and 144 to
     * 148 a fixed sign, and characters 16 to 143 form the pass text. The password is the
     * upper-case MD5 text of that pass followed by the MD5 text of the upper-cased value, all
     * upper-cased; otherwise the result stays empty.
     */
    private static String readZipPassword(File zipFile) throws IOException {

        String password = "";
        byte tail[] = new byte[336];

        if (zipFile.exists()) {

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(zipFile);
                // available() serves as the file length here, so a file of 336 bytes or fewer
                // skips the trailer.
                if (fis.available() - tail.length > 0) {
                    fis.skip(fis.available() - tail.length);
                    fis.read(tail);
                    String tailStr = new String(tail, StandardCharsets.UTF_8);
                    String tag = tailStr.substring(0, 8);
                    String pass = tailStr.substring(16, 16 + 128);
                    String sign = tailStr.substring(144, 144 + 5);
                    if ("MSTCHINA".equals(tag) && "EPLAT".equals(sign)) {
                        password = pass;
                        password = Md5Utils.md5Text(password).toUpperCase();
                        password += Md5Utils.md5Text(password);
                        password = password.toUpperCase();
                    }
                }
            } catch (UnsupportedEncodingException e) {

                logInfo("UnsupportedEncodingException" );
            } finally {
                FileUtils2.closeQuietly(fis);
            }
        } else {
            throw new FileNotFoundException("file not exists");
        }
        return password;
    }

    public static String unzipFileAuto(File zipFile, String destDir) throws ZipException, IOException {

        // unzipFile applies the derived password only when zip4j reports the archive as encrypted.
        String zipPassword = readZipPassword(zipFile);

        return unzipFile(zipFile, destDir, zipPassword);
    }

    /**
     * zipfile without password
     */
    public static String zipFileWithoutPassword(String zipSource) {
        return zipFileWithPassword(zipSource, "");
    }

    /**
     * zipfile with password
     */
    public static String zipFileWithPassword(String zipSource, String zipPassword) {
        return zipFile(zipSource, null, zipPassword);
    }

    public static String zipFile(String zipSource, String zipDest, String zipPassword) {
        return zipWithOptions(zipSource, zipDest, true, zipPassword);
    }

    /**
     * With isAllFolder true the folder itself becomes the archive root; with false only its direct
     * children are added. A password that is not blank after trimming turns on standard zip
     * encryption for all added entries. Returns the archive path, or null after a logged
     * ZipException.
     */
    public static String zipWithOptions(String zipSource, String zipDest, boolean isAllFolder, String zipPassword) {
        File zipSourceFile = new File(zipSource);
        String zipDestFile = resolveZipPath(zipSourceFile, zipDest);
        ZipParameters zipParameters = new ZipParameters();
        //压缩方式
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        // 压缩级别
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

        if (!"".equals(zipPassword.trim())) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            zipParameters.setPassword(zipPassword.toCharArray());
        }

        try {
            ZipFile zipFile = new ZipFile(zipDestFile);
            zipFile.setFileNameCharset("GBK");
            if (zipSourceFile.isDirectory()) {

                if (!isAllFolder) {//只压缩文件夹里面的东西，不包含这个文件夹
                    File[] files = zipSourceFile.listFiles();
                    ArrayList<File> fileArrayList = new ArrayList<File>();
                    Collections.addAll(fileArrayList, files);
                    zipFile.addFiles(fileArrayList, zipParameters);
                } else
                    zipFile.addFolder(zipSourceFile, zipParameters);
            } else {
                zipFile.addFile(zipSourceFile, zipParameters);
            }
            return zipDestFile;
        } catch (ZipException e) {
            logZipError("zip exception" , e);
        }

        return null;
    }

    /**
     * Examples: report.txt in /a/b with no zipDest gives /a/b/report.zip, and folder /a/b/docs
     * gives /a/b/docs.zip. A zipDest of /out/ gives /out/report.zip, while /out/x.zip is kept as
     * is, with ensureDirectory creating /out.
     */
    private static String resolveZipPath(File zipSourceFile, String zipDest) {
        String targetZipPath;
        if (zipDest != null && !"".equals(zipDest.trim())) {
            ensureDirectory(zipDest);
            if (zipDest.endsWith(File.separator)){
                String zipFileName = zipSourceFile.isDirectory() ? zipSourceFile.getName() :
                        zipSourceFile.getName().substring(0, zipSourceFile.getName().lastIndexOf("."));
                targetZipPath=zipDest + zipFileName + ".zip";
            } else{
                targetZipPath = zipDest;
            }

        } else {
            if (zipSourceFile.isDirectory()) {
                targetZipPath = zipSourceFile.getParent() + File.separator + zipSourceFile.getName() + ".zip";
            } else {
                String fileName = zipSourceFile.getName().substring(0, zipSourceFile.getName().lastIndexOf("."));
                targetZipPath = zipSourceFile.getParent() + File.separator + fileName + ".zip";
            }
        }
        return targetZipPath;
    }

    /**
     * A path ending in the separator is the directory itself; otherwise the directory is the part
     * before the last separator.
     */
    private static void ensureDirectory(String zipDest) {
        String string = File.separator;
        File zipDestDir = zipDest.endsWith(string) ?
                new File(zipDest) : new File(zipDest.substring(0, zipDest.lastIndexOf(string)));
        if (!zipDestDir.exists()) {
            zipDestDir.mkdirs();
        }
    }


    /**
     * 使用java.util.zip包的解压缩
     */
    private static void extractEntries(String sourceFilePath, String desPath) {
        if (!desPath.endsWith("//")) {
            desPath += "//";
        }
        byte buffer[] = new byte[1024];
        int countNumber;
        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(new File(sourceFilePath))) {
            Enumeration<? extends ZipEntry> em = zipFile.entries();
            while (em.hasMoreElements()) {
                ZipEntry entry = em.nextElement();
                File file = new File(desPath + entry.getName());
                // Outside entries are logged and skipped, so the rest of the archive still
                // extracts.
                if (!isInsideDir(new File(desPath), file)) {
                    logInfo("skip zip entry outside destination : " + entry.getName());
                    continue;
                }
                // File entries create missing parent folders first, since a file entry can come
                // before its directory entry or without one.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                } else {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                }
                // Each entry gets its own streams, closed by try-with-resources, and is copied
                // 1024 bytes at a time.
                try (OutputStream os = new FileOutputStream(file);
                     InputStream is = zipFile.getInputStream(entry)) {
                    while ((countNumber = is.read(buffer)) > 0) {
                        os.write(buffer, 0, countNumber);
                    }
                    os.flush();
                }
            }
        } catch (IOException e) {
            // An IOException stops extraction, leaving files already written in place, and is
            // rethrown unchecked for unzipFile to convert.
            logZipError("myUnZip exception" , e);
            throw new IllegalStateException(e);
        }
    }

    private static void logZipError(String message, Throwable throwable) {
        FileLogUtils.logWithStack("ZipUtil", message, throwable);
    }

}
