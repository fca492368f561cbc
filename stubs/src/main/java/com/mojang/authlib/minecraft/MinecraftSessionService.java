// Stand-in for authlib's MinecraftSessionService (Mojang's session server is a sign-in service: plain stand-in).
package com.mojang.authlib.minecraft;

import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.UUID;

public interface MinecraftSessionService {
    void joinServer(UUID profileId, String authenticationToken, String serverId) throws Exception;

    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
