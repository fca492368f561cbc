/*
 * Checks an RS256 JSON Web Token against a JWK set and returns its payload only when the signature
 * and all claims pass. The header's kid selects RSA keys whose modulus and exponent are decoded
 * from base64url, and the signature over the first two segments is tried with each match until one
 * verifies. Then the issuer must equal both the fixed AUTH value and the token's iss, the nonce
 * must match, sub must be non-blank, aud must contain the audience and exp must lie in the future.
 * Every failure throws an Exception, most with no message.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class JwtVerifier {
static JsonObject verifyJwt(String token, String audience, String nonce, String issuer, JsonArray jwks) throws Exception {
        // A token that is not three dot-separated segments is rejected before any decoding.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            throw new Exception();
        }
        var decoder = Base64.getUrlDecoder();
        JsonObject header = parse(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
        if (!"RS256".equals(string(header, "alg"))) {
            throw new Exception();
        }
        String kid = string(header, "kid");
        boolean verified = false;
        for (JsonElement element : jwks) {
            JsonObject candidate = element.getAsJsonObject();
            if (kid.equals(string(candidate, "kid")) && "RSA".equals(string(candidate, "kty"))) {
                // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a leading
                // high bit is not taken as a minus sign.
                var spec = new RSAPublicKeySpec(
                        new BigInteger(1, decoder.decode(string(candidate, "n"))),
                        new BigInteger(1, decoder.decode(string(candidate, "e")))
                );
                var signature = java.security.Signature.getInstance("SHA256withRSA");
                signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
                // The signed input is the still-encoded header and payload segments joined by a
                // dot, not their decoded JSON.
                signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
                verified = signature.verify(decoder.decode(parts[2]));
                if (verified) {
                    break;
                }
            }
        }
        if (!verified) {
            throw new Exception();
        }
        JsonObject payload = parse(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
        // issuer must equal AUTH as well as iss, so a caller passing any other issuer always
        // fails.
        if (!AUTH.equals(issuer) || !issuer.equals(string(payload, "iss"))
                || !nonce.equals(string(payload, "nonce")) || string(payload, "sub").isBlank()) {
            throw new Exception();
        }
        // aud may be a single string or an array; either form passes when the audience appears in
        // it.
        JsonElement audienceClaim = payload.get("aud");
        boolean matchedAudience = audienceClaim != null && audienceClaim.isJsonPrimitive()
                && audience.equals(audienceClaim.getAsString());
        if (audienceClaim != null && audienceClaim.isJsonArray()) {
            for (JsonElement item : audienceClaim.getAsJsonArray()) {
                if (audience.equals(item.getAsString())) {
                    matchedAudience = true;
                }
            }
        }
        // exp is compared in whole seconds; e.g. at 5,500 ms the current second is 5, so exp 5 is
        // rejected and exp 6 passes.
        if (!matchedAudience || !payload.has("exp") || payload.get("exp").getAsLong() <= System.currentTimeMillis() / 1000L) {
            throw new Exception();
        }
        return payload;
    }

    private static final String AUTH = "https://auth.openai.com";

    private static JsonObject parse(String value) {
        return JsonParser.parseString(value).getAsJsonObject();
    }

    /**
     * Missing, non-primitive or non-string values throw "Invalid identity claim" instead of
     * returning a default.
     */
    private static String string(JsonObject object, String name) throws Exception {
        if (!object.has(name) || !object.get(name).isJsonPrimitive()
                || !object.get(name).getAsJsonPrimitive().isString()) {
            throw new Exception("Invalid identity claim");
        }
        return object.get(name).getAsString();
    }
}
