package com.caldelio.littlebabysitter.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件管理类
 */
public class FileUtil {

    /** 根目录名 */
    public static final String ROOT = "AcmeHome";
    /** 保存图片文件夹 */
    public static final String ICON = "icon";
    /** 下载目录名 */
    public static final String DOWNLOAD = "download";
    /** 缓存目录名 */
    public static final String CACHE = "cache";

    /**
     * 获取保存网络图标文件夹
     */
    public static File getIconDir() {
        return getDir(ICON);
    }


    /**
     * 获取图片临时文件
     *
     * @param type 文件名前缀
     * @return 文件对象，失败返回null
     */
    public static File createImageTempFile(String type) {
        //创建照片名称
        String imageFileName = "JPEG_" + type + "_photo";
        try {
            // Java adds random characters between prefix and suffix. The file lies in the app's
            // cache dir, which FileProvider shares (res/xml/file_paths.xml). The "JPEG_" prefix
            // satisfies the three-character minimum.
            return File.createTempFile(
                    imageFileName,  /* 照片名*/
                    ".jpg",         /* 格式 */
                    CommonUtil.getContext().getCacheDir()
            );
        } catch (IOException e) {
            // Returns null on I/O failure, so callers must check.
            return null;
        }
    }


    /**
     * 获取 root/dirName 目录
     *
     * @param dirName 目录名
     * @return 文件对象
     */
    public static File getDir(String dirName) {
        StringBuilder sb = new StringBuilder();
        //首选方案
        if (isSDAvailable()) {
            // Only the external path includes the ROOT folder. The cache fallback puts dirName
            // directly under the cache directory.
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator);
            sb.append(ROOT);
            sb.append(File.separator);
            sb.append(dirName);
        } else {//备选方案
            sb.append(CommonUtil.getContext().getCacheDir().getAbsolutePath());
            sb.append(File.separator);
            sb.append(dirName);
        }
        File dir = new File(sb.toString());
        // The mkdirs result is not checked. The returned directory may not exist, for example when
        // a file already has that name.
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * 判断SDCard是否可用
     */
    public static boolean isSDAvailable() {
        //判断SDCard是否已挂载
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 删除一个文件
     */
    public static boolean delFile(String path) {
        File file = new File(path);
        // Returns false if the file is missing or cannot be deleted.
        return file.delete();
    }
}
