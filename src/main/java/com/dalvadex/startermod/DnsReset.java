/*
 * Clears cached host-name lookups in two places. The JVM's InetAddress cache is reached by reading
 * its static fields through sun.misc.Unsafe, and the Windows resolver cache is cleared by running
 * ipconfig /flushdns. reset() runs both and joins their outcomes into one user-facing sentence,
 * and clearJavaCache() can also be called on its own.
 */
package com.dalvadex.startermod;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import sun.misc.Unsafe;

/** Clears name-resolution caches without touching game, server, or launcher files. */
@Environment(EnvType.CLIENT)
public final class DnsReset {
    public static String reset() {
        boolean java = clearJavaCache();
        String system = "System DNS reset is available on Windows.";
        // Matches any os.name containing "win" after lowercasing. Other systems keep the default
        // message.
        if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win")) {
            try {
                String root = System.getenv("SystemRoot");
                // A missing SystemRoot jumps straight to the failure message.
                if (root == null) throw new Exception();
                // No shell or command-line string: the parameter is passed directly.
                Process process = new ProcessBuilder(Path.of(root, "System32", "ipconfig.exe").toString(), "/flushdns")
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                // Waits at most 10 seconds and kills the process on timeout.
                if (!process.waitFor(10, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                    system = "Windows DNS reset timed out.";
                } else {
                    // A nonzero exit code is reported as the reset not being allowed.
                    system = process.exitValue() == 0 ? "Windows DNS cache cleared." : "Windows did not allow the DNS reset.";
                }
            } catch (Exception ignored) {
                system = "Windows DNS reset failed.";
            }
        }
        return (java ? "Minecraft DNS cache cleared. " : "Minecraft DNS cache could not be cleared. ") + system;
    }

    public static boolean clearJavaCache() {
        // Only the Java 21 feature release is attempted, because the field names and types below
        // are read for that release, and any other release returns false.
        if (Runtime.version().feature() != 21) return false;
        try {
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Unsafe unsafe = (Unsafe) unsafeField.get(null);
            Field cacheField = InetAddress.class.getDeclaredField("cache");
            Field expiryField = InetAddress.class.getDeclaredField("expirySet");
            // Reads the static fields through Unsafe's base and offset, which avoids calling
            // setAccessible on InetAddress fields.
            Object cache = unsafe.getObject(unsafe.staticFieldBase(cacheField), unsafe.staticFieldOffset(cacheField));
            Object expiry = unsafe.getObject(unsafe.staticFieldBase(expiryField), unsafe.staticFieldOffset(expiryField));
            // Returns false without touching anything unless both fields hold the expected
            // concurrent collection types.
            if (!(cache instanceof ConcurrentMap<?,?> cacheMap) || !(expiry instanceof ConcurrentSkipListSet<?> expirySet)) return false;
            cacheMap.clear();
            expirySet.clear();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
