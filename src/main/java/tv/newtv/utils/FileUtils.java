/*
 * Static file helpers for an Android app. They check external storage; create, delete, move and
 * copy files and directory trees; write strings to files; copy assets into the app's files
 * directory; format byte counts; and compute a hex MD5 digest. Most helpers take path strings and
 * report failure with a false or null return, or only print it. The asset copiers and
 * getFileMD5String throw IOException instead. The tree helpers recurse: delAllFile with delFolder,
 * moveDirectory into itself, copyDirectory with copyFile, and copyAssetDirToFiles with
 * copyAssetFileToFiles. getFileMD5String turns its digest into text through bufferToHex,
 * appendHexPair and the hexDigits table.
 */
package tv.newtv.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * 判断外部存储是否可用
     */
    public static boolean isSdcardExist() {
        // True only when the state is exactly MEDIA_MOUNTED; storage that is mounted read-only
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 递归创建文件夹
     *
     * @param dirPath 文件夹路径
     */
    public static void createDirFile(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            // mkdirs also creates missing parents. Its result is ignored, so callers cannot tell
            // whether it failed.
            file.mkdirs();
        }
    }

    /**
     * 创建新文件
     *
     * @param filePath 文件路径
     * @return 新文件
     */
    public static File createNewFile(String filePath) {
        File file = new File(filePath);
        // An existing file is returned as is. Null comes back only when createNewFile throws; a
        // false return from it still yields the File.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    /**
     * 删除文件夹
     *
     * @param folderPath 文件夹路径
     */
    public static void delFolder(String folderPath) {
        // The contents are removed first because File.delete only removes a directory once it is
        // empty.
        delAllFile(folderPath); // 删除完里面所有内容
        File myFilePath = new File(folderPath);
        myFilePath.delete(); // 删除空文件夹
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹路径
     */
    public static void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // A separator is added only when the path lacks one, so "/a/" and "/a" both give
            // "/a/b" for child "b".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // A subdirectory is emptied by the recursive call and then removed by delFolder, which
            // empties it again (now a no-op) before deleting it.
            if (temp.isDirectory()) {
                // 先删除文件夹里面的文件
                delAllFile(path + File.separator + tempList[i]);
                // 再删除空文件夹
                delFolder(path + File.separator + tempList[i]);
            }
        }
    }


    /**
     * 通过文件路径获取 Uri
     *
     * @param filePath 文件路径
     * @return Uri
     */
    public static Uri getUriFromFile(String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * 格式化单位
     *
     * @param size 大小
     * @return 如： 5B ，5K，3M，4G
     */
    public static String formatFileSize(long size) {

        DecimalFormat df = new DecimalFormat("#.00");

        String fileSizeString;

        // The thresholds are 1024, 1024² and 1024³. With the "#.00" pattern, 1536 becomes
        // 1536/1024 = "1.50K" and 5242880 becomes "5.00M".
        if (size < 1024) {

            fileSizeString = df.format((double) size) + "B";

        } else if (size < 1048576) {

            fileSizeString = df.format((double) size / 1024.0f) + "K";

        } else if (size < 1073741824) {

            fileSizeString = df.format((double) size / 1048576.0f) + "M";

        } else {

            fileSizeString = df.format((double) size / 1073741824.0f) + "G";

        }

        return fileSizeString;
    }

    /**
     * 删除指定文件
     *
     * @param filePath 文件路径
     * @return 成功与否
     */
    public static boolean deleteFile(String filePath) {

        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        // False both for a missing path and for a failed delete; a non-empty directory also gives
        // false.
        return file.delete();
    }

    /**
     * 移动文件到目标文件夹
     *
     * @param filePath  文件路径
     * @param targetDir 目标文件夹
     * @return 成功与否
     */
    public static boolean moveFile(String filePath, String targetDir) {
        boolean result = false;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            File targetDirFile = new File(targetDir);
            if (!targetDirFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                targetDirFile.mkdirs();
            }
            // The file keeps its name in the target, so "/x/a.apk" moved to "/y" becomes
            // "/y/a.apk". renameTo's result is the only success signal.
            result = file.renameTo(new File(targetDir + File.separator + file.getName()));
        }
        return result;
    }

    /**
     * 移动文件夹到目标文件夹
     *
     * @param srcDir    源文件夹
     * @param targetDir 目标文件夹
     * @return 成功与否
     */
    public static boolean moveDirectory(String srcDir, String targetDir) {
        boolean result = false;
        File srcDirFile = new File(srcDir);
        if (!srcDirFile.exists() || !srcDirFile.isDirectory()) {
            return result;
        }
        File targetDirFile = new File(targetDir);
        if (!targetDirFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            targetDirFile.mkdirs();
        }
        // Files are moved and subdirectories recurse into targetDir/name. The results of the
        // individual moves are ignored. The return value only says whether the source directory,
        // which must now be empty, could be deleted, so any child left behind makes it false.
        for (File file : srcDirFile.listFiles()) {
            if (file.isFile()) {
                moveFile(file.getAbsolutePath(), targetDirFile
                        .getAbsolutePath());
            } else if (file.isDirectory()) {
                moveDirectory(file.getAbsolutePath(), targetDirFile
                        .getAbsolutePath()
                        + File.separator + file.getName());
            }
        }
        result = srcDirFile.delete();
        return result;
    }

    /**
     * 复制文件
     *
     * @param srcFile   源文件
     * @param destFile  目标文件
     * @param overwrite 是否先删除已存在的目标文件
     * @return 成功与否
     */
    public static boolean copyFile(String srcFile, String destFile,
                                   boolean overwrite) {
        // Returns false for a null path and for a source that is missing or not a regular file.
        if (srcFile == null || destFile == null) {
            return false;
        }

        File file = new File(srcFile);
        /** 判断原文件是否存在 */
        if (!file.exists()) {
            return false;
        } else if (!file.isFile()) {
            return false;
        }

        // When overwrite is false, an existing target is not deleted, but FileOutputStream still
        // truncates and rewrites it.
        File destSdf = new File(destFile);

        /** 判断目标文件是否存在 */
        if (destSdf.exists()) {

            /**
             * 如果目标文件存在并允许覆盖
             */
            if (overwrite) {
// 删除已经存在的目标文件
                new File(destFile).delete();
            }

        } else {

            /** 判断目标文件所在的目录是否存在 */
            if (!destSdf.getParentFile().exists()) {
                /**
                 * 如果目标文件所在目录不存在，则创建目录
                 */
                if (!destSdf.getParentFile().mkdirs()) {
                    // Fails only when the target's parent directory is missing and cannot be
                    // created.
                    return false;
                }
            }
        }

        int byteread; // 读取的字节数
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(destSdf);

            // Copies in 1024-byte chunks. Writing exactly byteread bytes keeps stale buffer bytes
            // out of the last, shorter chunk.
            byte[] buffer = new byte[1024];

            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // Close errors are only printed, so the method still returns true after a copy whose
            // close failed.
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * 复制整个目录的内容
     *
     * @param srcDir    源文件夹
     * @param destDir   目标文件夹
     * @param overwrite 是否覆盖已经存在的文件
     * @return 成功与否
     */
    public static boolean copyDirectory(String srcDir, String destDir,
                                        boolean overwrite) {
        if (srcDir == null || destDir == null) {
            return false;
        }
        File file = new File(srcDir);
        // 判断源目录是否存在
        if (!file.exists()) {
            return false;
        } else if (!file.isDirectory()) {
            return false;
        }

        // The trailing separator lets child targets be built as destDir plus the child's name.
        if (!destDir.endsWith(File.separator)) {
            destDir = destDir + File.separator;
        }

        File destFile = new File(destDir);
        // 如果目标文件夹存在
        if (destFile.exists()) {
            // 如果允许覆盖则删除已存在的目标目录
            if (overwrite) {
                // File.delete removes only an empty directory, so a non-empty target stays and is
                // copied into. A removed one is rebuilt, because copyFile and the nested
                // copyDirectory create missing directories.
                new File(destDir).delete();
            } else {
                // An existing target without overwrite fails the call before anything is copied;
                // nested calls apply the same rule to each subdirectory.
                return false;
            }
        } else {
            // 创建目的目录
            if (!destFile.mkdirs()) {
                return false;
            }
        }

        boolean flag = true;

        File[] files = file.listFiles();
        // The first failed child stops the loop, and files already copied are left in place.
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = copyFile(files[i].getAbsolutePath(), destDir
                        + files[i].getName(), overwrite);
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                flag = copyDirectory(files[i].getAbsolutePath(), destDir
                        + files[i].getName(), overwrite);
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            return false;
        }

        return true;
    }

    /**
     * 把字符串写入文件
     *
     * @param content  内容
     * @param filePath 文件路径
     */
    public static void writeFile(String content, String filePath) {

        File file = new File(filePath);

        OutputStream outputStream = null;

        try {
            // A missing file gets its parent directories created; an existing one is deleted and
            // then written fresh.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            outputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            outputStream.write(content.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把assets中的目录递归复制到应用的files目录
     *
     * @param appContext 上下文
     * @param fileName   assets中的目录路径
     * @throws IOException
     */
    public static void copyAssetDirToFiles(Context appContext, String fileName) throws IOException {
        // mkdir creates a single level. The recursion goes top-down, so each parent exists before
        // its children are written.
        File dir = new File(appContext.getFilesDir() + "/" + fileName);
        dir.mkdir();
        AssetManager assetManager = appContext.getAssets();
        String[] children = assetManager.list(fileName);
        for (String child : children) {
            child = fileName + '/' + child;
            String[] grandChildren = assetManager.list(child);
            // AssetManager.list returns no entries for a file, so an empty listing is treated as a
            // file to copy.
            if (grandChildren.length == 0) {
                copyAssetFileToFiles(appContext, child);
            } else {
                copyAssetDirToFiles(appContext, child);
            }
        }
    }

    public static void copyAssetFileToFiles(Context appContext, String filename) throws IOException {
        InputStream is = appContext.getAssets().open(filename);
        // The whole asset is read into one buffer sized by available(), then written to the same
        // relative path under getFilesDir.
        byte[] buffer = new byte[is.available()];
        new DataInputStream(is).readFully(buffer);
        is.close();

        File of = new File(appContext.getFilesDir() + "/" + filename);
        of.createNewFile();
        FileOutputStream os = new FileOutputStream(of);
        os.write(buffer);
        os.close();
    }

    /**
     * Lowercase hex characters indexed by a nibble value from 0 to 15.
     */
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Hashes the file in 1024-byte reads and returns 32 lowercase hex characters. Null is returned
     * only when MD5 is unavailable, and the stream is closed in the finally block either way.
     */
    public static String getFileMD5String(File file) throws IOException {
        InputStream fis;

        fis = new FileInputStream(file);

        byte[] buffer = new byte[1024];
        int numRead;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            while ((numRead = fis.read(buffer)) > 0) {
                md.update(buffer, 0, numRead);
            }

            return bufferToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {

            if (fis != null) {
                fis.close();
            }
        }
        return null;
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte bytes[], int offset, int length) {
        // Two hex characters per byte, covering bytes offset through offset+length-1.
        StringBuffer stringBuffer = new StringBuffer(2 * length);
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            appendHexPair(bytes[i], stringBuffer);
        }
        return stringBuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringBuffer) {
        // Masking with 0xf0 before the shift avoids sign extension of negative bytes: byte -1
        // (0xff) gives 'f','f', and 0x0a gives '0','a'.
        char c0 = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringBuffer.append(c0);
        stringBuffer.append(c1);
    }
}
