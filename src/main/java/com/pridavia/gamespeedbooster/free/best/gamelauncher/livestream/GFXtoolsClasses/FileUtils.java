/*
 * Copies one file's bytes to another path with a single static helper. FileOutputStream creates
 * the target or truncates it. A missing source leaves the target untouched. Any exception is
 * caught and reported as a console message, not thrown.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.GFXtoolsClasses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 一些文件处理方法集合
 */
public class FileUtils {

    public static void copyFile(String sourse, String goal) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File file = new File(sourse);
            if (file.exists()) {
                fis = new FileInputStream(sourse);
                fos = new FileOutputStream(goal);
                byte[] buf = new byte[1024];
                int ch = 0;
                // read returns -1 at end of file. Writing only ch bytes keeps the short last
                // chunk, so 2500 bytes go out as 1024, 1024 and 452.
                while ((ch = fis.read(buf)) != -1) {
                    fos.write(buf, 0, ch);
                }
                fis.close();
                fos.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
        } finally {
            // A failed read or write skips the close calls above, so the streams are closed here.
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
    }
}
