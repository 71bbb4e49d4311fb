/*
 * Loads the native library named atomic when constructed and declares two native methods taking a
 * socket name and a descriptor.
 */
package anet.soft.atomic.api;

/**
 * JNI调用公共类
 */
public class Anet {

    public Anet() {
        load();
    }

    boolean load() {
        boolean load = false;
        try {
            System.loadLibrary("atomic");
            load = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return load;
    }

    public native int sendfd(String unixname, int fd);

    public native void jniclose(int fd);

}
