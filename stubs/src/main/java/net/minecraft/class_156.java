// Stand-in for Minecraft 1.21.11 (intermediary name class_156): Util: opening a link. The stand-in browser keeps what was opened and visits loopback pages (the sign-in stand-ins), following their redirects, as a player's browser would.
package net.minecraft;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.*;

public class class_156 {
    private static final class_8020 OS = new class_8020();

    public static class_156.class_8020 method_668() { return OS; }

    public static class class_8020 {
        public final List<URI> opened = Collections.synchronizedList(new ArrayList<>());
        private final HttpClient browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS).build();

        public void method_673(URI uri) {
            opened.add(uri);
            if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))
                browser.sendAsync(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.discarding());
        }
    }
}
