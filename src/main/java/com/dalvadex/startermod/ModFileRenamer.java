/*
 * Renames a single mod file between its enabled `.jar` form and its `.jar.disabled` form. The file
 * must sit directly in the real mods folder and must not be a link. The new name must not already
 * exist, so the move never overwrites another copy.
 */
package com.dalvadex.startermod;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Renames one mod JAR directly inside the mods folder to enable or disable it. */
@Environment(EnvType.CLIENT)
public final class ModFileRenamer {
    public static Path change(Path realMods, Path selected, boolean disable) throws Exception {
        // Resolving to the real path lets the parent comparison below succeed even when the mods
        // folder is reached through a link.
        realMods = realMods.toRealPath();
        selected = selected.toAbsolutePath().normalize();
        // The parent must be exactly the mods folder, so files in subfolders are rejected too.
        if (Files.isSymbolicLink(selected) || !selected.getParent().toRealPath().equals(realMods)) {
            throw new Exception("Cannot change a linked or external mod file.");
        }
        String name = selected.getFileName().toString();
        if (disable ? !name.endsWith(".jar") : !name.endsWith(".jar.disabled")) {
            throw new Exception("Unexpected mod filename.");
        }
        // Re-enabling drops the last 9 characters, ".disabled", so "a.jar.disabled" becomes
        // "a.jar".
        Path target = selected.resolveSibling(disable ? name + ".disabled" : name.substring(0, name.length() - 9));
        // `NOFOLLOW_LINKS` makes even a dangling link at the target count as existing.
        if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) throw new Exception("Another copy already exists. Manage it in Modrinth.");
        Files.move(selected, target);
        return target;
    }
}
