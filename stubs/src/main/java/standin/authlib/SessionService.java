// Stand-in for Mojang's session server as authlib's MinecraftSessionService reaches it (a sign-in service: plain
// stand-in). joinServer records which profile joined which server id; the console site's stand-in
// (standin.console.AccountCheck) reads that record where the real site asks the session server's hasJoined.
// The record is a static map, so both sides see it within one JVM. Tokens are not checked (nothing signs in here).
package standin.authlib;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionService implements MinecraftSessionService {
    private static final Map<String, UUID> JOINS = new ConcurrentHashMap<>();

    @Override public void joinServer(UUID profileId, String authenticationToken, String serverId) { JOINS.put(serverId, profileId); }

    /** The profile that joined with serverId, or null when none did. */
    public static UUID joined(String serverId) { return JOINS.get(serverId); }

    /** No profiles or skins are held here, so every id answers as an unknown one does. */
    @Override public ProfileResult fetchProfile(UUID profileId, boolean requireSecure) { return null; }
}
