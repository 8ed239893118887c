/*
 * Copies one native library out of the archive at dexPath into a given directory, choosing it by a
 * CPU architecture read from /proc/cpuinfo. copyPluginSoLib gets the CPU name from getCpuName and
 * maps it to armeabi, x86 or mips with getCpuArch. It then scans the archive for the first
 * non-directory entry that ends in libSuffix and whose path contains that architecture. If
 * AdConfigs already holds that entry's own timestamp the copy is skipped; otherwise a CopySoTask
 * writes the file on the calling thread and records the timestamp. The ZipFile is shared with the
 * task and stays open until the copy returns.
 */
package tv.pelbevex.adsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SoLibManager {

    private static final String TAG = "adsdk";

    private ExecutorService mSoExecutor; // 插件so线程池


    public SoLibManager() {
        mSoExecutor = Executors.newCachedThreadPool();
    }


    //获取CPU 型号
    private String getCpuName() {
        // Reads the first line of /proc/cpuinfo and returns the text after the first colon and its
        // whitespace. For example, "Processor\t: ARMv7 Processor rev 1" gives "ARMv7 Processor rev
        // 1". Where that line is the "processor" index of newer kernels, which names no arch, the
        // system's ABI is returned instead. Returns null if the file can't be read or the line is
        // missing or has no ": ".
        String cpuInfoPath = "/proc/cpuinfo";
        String firstLine = "";
        String[] fields;
        try {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr);
            firstLine = reader.readLine();
            reader.close();
            if (firstLine == null) {
                return null;
            }
            if (firstLine.startsWith("processor")) {
                return Build.CPU_ABI;
            }
            // The limit of 2 keeps any later colons in the value, so "model name\t: A: B" yields
            // "A: B".
            fields = firstLine.split(":\\s+", 2);
            if (fields.length >= 2) {
                return fields[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取CPU 的架构
    @SuppressLint("DefaultLocale")
    private String getCpuArch(String cpuName) {
        // Matching ignores case and "arm" is tested first, so a name holding both "arm" and "x86"
        // maps to armeabi. A name with none of the three keywords, or none at all, also falls back
        // to armeabi.
        String arch = "armeabi";
        if (cpuName == null) {
            return arch;
        }
        if (cpuName.toLowerCase().contains("arm")) {
            arch = "armeabi";
        } else if (cpuName.toLowerCase().contains("x86")) {
            arch = "x86";
        } else if (cpuName.toLowerCase().contains("mips")) {
            arch = "mips";
        }
        return arch;
    }


    /**
     * 从插件的指定目录中将so库拷贝到应用的目录下。
     *
     * @param context        上下文对象
     * @param dexPath        apk路径
     * @param nativeLibDir   so库目录
     * @param libSuffix  so库后缀
     */
    public void copyPluginSoLib(Context context, String dexPath, String nativeLibDir, String libSuffix) {
        Log.d(TAG, "dexPath: " + dexPath + ", nativeLibDir: " + nativeLibDir);
        // getCpuName may return null, but getCpuArch always returns one of its three literals, so
        // cpuArchitect is never null.
        String cpuName = getCpuName();
        String cpuArchitect = getCpuArch(cpuName);
        Log.d(TAG, "cpuArchitect: " + cpuArchitect);
        long startTime = System.currentTimeMillis();
        try {
            ZipFile zipFile = new ZipFile(dexPath);
            Enumeration<? extends ZipEntry> emu = zipFile.entries();
            while (emu.hasMoreElements()) {
                ZipEntry zipEntry = emu.nextElement();
                if (zipEntry.isDirectory()) {   //如果是文件夹就不复制
                    continue;
                }
                String zipEntryName = zipEntry.getName();
                // Both tests are plain substring checks. With armeabi, lib/armeabi-v7a/libfoo.so
                // matches as well as lib/armeabi/libfoo.so, and x86 also matches x86_64 paths.
                // Whichever matching entry comes first in archive order is the one handled.
                if (zipEntryName.endsWith(libSuffix) && zipEntryName.contains(cpuArchitect)) {  //so后缀结尾的,并且是当前CPU架构的，就复制
                    //获取so库的最后修改时间
                    long lastModityTime = zipEntry.getTime();
                    // The stored value is keyed by the full entry name and is written only after a
                    // successful copy, so an entry whose time has not changed since then is left
                    // as it is on disk.
                    if (lastModityTime == AdConfigs
                            .getSoLastModifiedTime(context, zipEntryName)) {
                        Log.d(TAG, "skip copying, the so lib is exist and not change: " + zipEntryName);
                        // This break and the one after the copy both end the scan, so at most one
                        // matching entry is acted on per call.
                        break;
                    }
                    CopySoTask task = new CopySoTask(context, zipFile, zipEntry, lastModityTime, nativeLibDir);
                    // runCopy works on the calling thread, so the elapsed time logged below
                    // includes the whole write.
                    task.runCopy();
                    break;
                }
            }
            // Closing has to follow runCopy because the task reads the entry through this same
            // ZipFile.
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        Log.d(TAG, "### copy so time : " + (endTime - startTime) + " ms");
    }


    /**
     * Copies one archive entry into mNativeLibDir under its bare file name, then records the
     * entry's timestamp; run and runCopy perform the same steps.
     */
    private class CopySoTask implements Runnable{

        private Context mContext;
        private ZipFile mZipFile;
        private ZipEntry mZipEntry;
        private String mSoFileName;
        private String mNativeLibDir;
        private long mLastModityTime;


        CopySoTask(Context context, ZipFile zipFile, ZipEntry zipEntry, long lastModityTime, String nativeLibDir) {
            mZipFile = zipFile;
            mContext = context;
            mZipEntry = zipEntry;
            mSoFileName = parseSoFileName(zipEntry.getName());
            mLastModityTime = lastModityTime;
            mNativeLibDir = nativeLibDir;
        }

        /**
         * Strips the directory part. In "lib/armeabi/libfoo.so" the last slash is at index 11,
         * giving "libfoo.so". A name with no slash gets -1 from lastIndexOf and is returned whole.
         */
        private final String parseSoFileName(String entryName) {
            int pos = entryName.lastIndexOf("/");
            return entryName.substring(pos + 1);
        }

        /**
         * 将zip包中的so库写入到libDir文件夹中
         */
        private void writeSoFile2LibDir() throws IOException {
            InputStream is = mZipFile.getInputStream(mZipEntry);
            // The output sits directly in mNativeLibDir, so the architecture folder is dropped.
            // FileOutputStream truncates any existing file, and it throws FileNotFoundException,
            // an IOException, if the directory is missing.
            copy(is, new FileOutputStream(new File(mNativeLibDir, mSoFileName)));
        }

        /**
         * 拷贝流
         */
        public void copy(InputStream in, OutputStream out)
                throws IOException {
            if (in == null || out == null) {
                return;
            }

            BufferedInputStream bin = new BufferedInputStream(in);
            BufferedOutputStream bout = new BufferedOutputStream(out);
            // The buffer is sized from what the stream reports as available, and a report of 0
            // falls back to 1024 bytes. Whatever the size, the loop keeps reading until read
            // returns -1.
            int available = getAvailableSize(bin);
            byte[] buffer = new byte[available];
            try {
                for (; ; ) {
                    int read = bin.read(buffer, 0, available);
                    if (read == -1) {
                        break;
                    }
                    bout.write(buffer, 0, read);
                }
                bout.flush();
            } finally {
                bout.close();
                bin.close();
            }
        }

        /**
         * 获取有效的缓存大小
         */
        private int getAvailableSize(InputStream in) throws IOException {
            if (in == null) {
                return 0;
            }
            int size = in.available();
            if (size <= 0) {
                size = 1024;
            }
            return size;
        }

        @Override
        public void run() {
            try {
                writeSoFile2LibDir();
                // 拷贝完成，设置最后修改时间
                AdConfigs.setSoLastModifiedTime(mContext, mZipEntry.getName(),
                        mLastModityTime);
                Log.d(TAG, "copy so lib success: " + mZipEntry.getName());
            } catch (IOException e) {
                Log.e(TAG, "copy so lib failed: " + e.toString());
                e.printStackTrace();
            }
        }

        public void runCopy() {
            try {
                // The timestamp is stored only after writeSoFile2LibDir returns, so an IOException
                // skips it and the next copyPluginSoLib call copies the entry again.
                writeSoFile2LibDir();
                // 拷贝完成，设置最后修改时间
                AdConfigs.setSoLastModifiedTime(mContext, mZipEntry.getName(),
                        mLastModityTime);
                Log.d(TAG, "copy so lib success: " + mZipEntry.getName());
            } catch (IOException e) {
                Log.e(TAG, "copy so lib failed: " + e.toString());
                e.printStackTrace();
            }

        }


    }

}
