// Stand-in for IAS's settings: only serversText, which ThatAI turns off (MultiplayerHeaderMixin). The stand-in
// draws nothing on the server list, so nothing else reads it.
package ru.vidtu.ias.config;

public final class IASConfig {
    /** Whether IAS shows the current account on the multiplayer screen. */
    public static boolean serversText = true;

    private IASConfig() {}
}
