// Stand-in for IAS's machine-bound encryption (HardwareCrypt.INSTANCE_V2), handed to MSAuthServer.
package ru.vidtu.ias.crypt;

public final class HardwareCrypt implements Crypt {
    public static final HardwareCrypt INSTANCE_V2 = new HardwareCrypt();

    private HardwareCrypt() {}
}
