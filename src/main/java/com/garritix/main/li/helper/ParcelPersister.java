package com.garritix.main.li.helper;

import android.os.Parcel;

import com.garritix.main.li.helper.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a subclass's data in one file as a Parcel: header, format version, then the data. A file
 * whose header does not match, or whose version cannot be upgraded, or that cannot be read, is
 * reported through onDataInvalid and not read.
 */
public abstract class ParcelPersister {
    private final File file;

    public ParcelPersister(File file) {
        this.file = file;
    }

    public abstract int getVersion();

    public abstract void writeData(Parcel p);

    public abstract void readData(Parcel p);

    public void writeHeader(Parcel p) {
    }

    public boolean checkHeader(Parcel p) {
        return true;
    }

    /**
     * Whether data written in version fromVersion can be read as toVersion.
     */
    public boolean upgrade(int fromVersion, int toVersion) {
        return false;
    }

    public void onDataInvalid() {
    }

    public void save() {
        Parcel p = Parcel.obtain();
        FileOutputStream out = null;
        try {
            writeHeader(p);
            p.writeInt(getVersion());
            writeData(p);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(p.marshall());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
            p.recycle();
        }
    }

    public void load() {
        if (!file.exists()) {
            return;
        }
        Parcel p = Parcel.obtain();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = FileUtils.readAll(in);
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            if (!checkHeader(p)) {
                onDataInvalid();
                return;
            }
            int version = p.readInt();
            if (version != getVersion() && !upgrade(version, getVersion())) {
                onDataInvalid();
                return;
            }
            readData(p);
        } catch (Exception e) {
            e.printStackTrace();
            onDataInvalid();
        } finally {
            FileUtils.closeQuietly(in);
            p.recycle();
        }
    }
}
