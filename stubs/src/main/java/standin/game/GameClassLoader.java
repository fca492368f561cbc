// Stands in for Fabric Loader's Knot class loader: it loads the game (the stand-in Minecraft, Fabric Loader
// and API, blaze3d), the mods (ThatAI, the stand-in IAS) and the host's in-game part itself, and passes every
// class through the mixin transformer, so the mixins land in the classes the mod runs against. All else (the
// JDK, libraries, authlib, Brigadier, the stand-in servers, this loader's own part) comes from the parent, so
// a test in the same process keeps its own copies of the game's classes and state.
package standin.game;

import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    /** What touches net.minecraft, so it must see this loader's transformed classes (authlib and Brigadier do not). */
    private static final String[] OWN = { "net.minecraft.", "net.fabricmc.", "com.mojang.blaze3d.", "com.dalvadex.", "ru.vidtu.ias.", "standin.game.host." };
    private final IMixinTransformer transformer;
    private final Map<String, ProtectionDomain> domains = new ConcurrentHashMap<>();

    static { registerAsParallelCapable(); }

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    private static boolean own(String name) {
        for (String prefix : OWN) if (name.startsWith(prefix)) return true;
        return false;
    }

    /** Knot gives each class the code source of its jar or folder; the mod finds its own location that way (its helper processes' class path). */
    private ProtectionDomain domain(String name) {
        String path = name.replace('.', '/') + ".class";
        URL url = MixinHost.class.getClassLoader().getResource(path);
        if (url == null) return null;
        String s = url.toString();
        String location = s.startsWith("jar:") ? s.substring(4, s.indexOf("!/")) : s.substring(0, s.length() - path.length());
        return domains.computeIfAbsent(location, l -> {
            try { return new ProtectionDomain(new CodeSource(URI.create(l).toURL(), (java.security.CodeSigner[]) null), null); }
            catch (java.net.MalformedURLException e) { throw new IllegalArgumentException(e); }
        });
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!own(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes;
                try { bytes = MixinHost.raw(name); } catch (java.io.IOException e) { throw new ClassNotFoundException(name, e); }
                // Mixin may generate classes of its own (none exist as files).
                bytes = bytes == null ? transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name)
                        : transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) throw new ClassNotFoundException(name);
                type = defineClass(name, bytes, 0, bytes.length, domain(name));
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }
}
