package openref.android.os;

import java.io.FileDescriptor;

import openref.RefClass;
import openref.RefMethod;

/**
 * Mirror of android.os.MemoryFile's hidden getFileDescriptor.
 */
public class MemoryFile {
    public static Class<?> TYPE = RefClass.load(MemoryFile.class, "android.os.MemoryFile");
    public static RefMethod<FileDescriptor> getFileDescriptor;
}
