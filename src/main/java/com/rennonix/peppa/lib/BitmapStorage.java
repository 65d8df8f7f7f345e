/*
 * Reads and writes one bitmap as a PNG file whose location comes from a folder name and a file
 * name, both with defaults. Callers set these through the chainable setters before calling load or
 * save, because every call rebuilds the path from the current fields. Files go into an app-private
 * directory taken from the Context unless useExternal is set, in which case a subfolder of the
 * shared Pictures directory is used. Failures are printed and swallowed.
 */
package com.rennonix.peppa.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapStorage {
    private String folder = "images";
    private String fileName = "image.png";
    private boolean useExternal;
    private Context context;

    public BitmapStorage(Context context) {
        this.context = context;
    }

    private File getFile() {
        File path;
        if (useExternal) {
            path = getPublicDir(folder);
        } else {
            // getDir creates the folder if it does not exist yet, so save needs no mkdirs on this
            // path.
            path = context.getDir(folder, Context.MODE_PRIVATE);
        }
        return new File(path, fileName);
    }

    private File getPublicDir(String name) {
        File path = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                name);
        path.mkdirs();
        return path;
    }

    public Bitmap load() {
        File file = getFile();
        // A missing file gives null without an exception; ColoringActivity reads null as nothing
        // saved yet.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // decodeStream also returns null for data it cannot decode, so a damaged file
                // looks the same as a missing one.
                return BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs after the return value is computed, so the stream is
                // closed on both the success path and the failure path.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public BitmapStorage setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public void save(Bitmap bm) {
        FileOutputStream fos = null;
        try {
            // Opening the stream creates or truncates the file, so an earlier image with the same
            // name is replaced.
            fos = new FileOutputStream(getFile());
            // PNG is lossless, so the quality argument has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public BitmapStorage setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }
}
