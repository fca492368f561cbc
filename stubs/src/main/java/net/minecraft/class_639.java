// Stand-in for Minecraft 1.21.11 (intermediary name class_639): ServerAddress: host and port (25565 when none is given).
package net.minecraft;

public final class class_639 {
    public final String host;
    public final int port;

    private class_639(String host, int port) { this.host = host; this.port = port; }

    public static class_639 method_2950(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.substring(colon + 1).matches("\\d{1,5}")) return new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        return new class_639(address, 25565);
    }

    @Override public String toString() { return host + ":" + port; }
}
