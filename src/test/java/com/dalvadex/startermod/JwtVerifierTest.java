/*
 * Builds RS256 tokens by hand with fresh 2048-bit RSA keys and checks JwtVerifier.verifyJwt
 * against a JWKS array. token() signs the base64url header and payload, jwk() publishes a public
 * key under kid k1, and claims() fills in issuer, subject, a two-entry audience, nonce and expiry.
 * The good token must verify and return its claims. A swapped payload, an RS512 header, a wrong
 * nonce or audience, a foreign issuer and an expiry at the current second must each throw.
 */
package com.dalvadex.startermod;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import org.junit.jupiter.api.Test;

/** The ChatGPT sign-in's ID token check: signature by a JWKS key, RS256 only, and each claim. */
class JwtVerifierTest {
    static final String ISS = "https://auth.openai.com";
    /**
     * JWT segments are unpadded base64url, so every segment and key number here goes through this
     * encoder.
     */
    static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    static String token(String header, String payload, KeyPair key) throws Exception {
        String signed = B64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "." + B64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(key.getPrivate());
        // The signature covers the exact ASCII text header.payload, so changing either segment
        // breaks it.
        rsa.update(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + "." + B64.encodeToString(rsa.sign());
    }

    static JsonObject jwk(KeyPair key) {
        RSAPublicKey pub = (RSAPublicKey) key.getPublic();
        JsonObject jwk = new JsonObject();
        jwk.addProperty("kid", "k1"); jwk.addProperty("kty", "RSA");
        // toByteArray gives big-endian two's complement; a 2048-bit modulus has its top bit set,
        // so this adds a leading zero byte and n is 257 bytes long.
        jwk.addProperty("n", B64.encodeToString(pub.getModulus().toByteArray()));
        jwk.addProperty("e", B64.encodeToString(pub.getPublicExponent().toByteArray()));
        return jwk;
    }

    static String claims(String nonce, long exp) {
        // aud is an array with app as its second entry, so a check that looked only at the first
        // entry would reject the good token.
        return "{\"iss\":\"" + ISS + "\",\"sub\":\"user-1\",\"aud\":[\"other\",\"app\"],\"nonce\":\"" + nonce + "\",\"exp\":" + exp + "}";
    }

    @Test
    void verifiesOnlyAGoodToken() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair key = generator.generateKeyPair(), decoy = generator.generateKeyPair();
        JsonArray jwks = new JsonArray();
        jwks.add(jwk(decoy)); // same kid: the next key that verifies still wins
        jwks.add(jwk(key));
        String header = "{\"alg\":\"RS256\",\"kid\":\"k1\"}";
        // Ten minutes ahead, in epoch seconds to match the unit of exp.
        long later = System.currentTimeMillis() / 1000 + 600;
        String good = token(header, claims("n1", later), key);
        assertEquals("user-1", JwtVerifier.verifyJwt(good, "app", "n1", ISS, jwks).get("sub").getAsString());

        String[] parts = good.split("\\.");
        // Keeps the header and signature but swaps in a payload with nonce n2; the signature no
        // longer matches, so it must fail even when n2 is the expected nonce.
        String forged = parts[0] + "." + B64.encodeToString(claims("n2", later).getBytes(StandardCharsets.UTF_8)) + "." + parts[2];
        assertThrows(Exception.class, () -> JwtVerifier.verifyJwt(forged, "app", "n2", ISS, jwks));
        // Correctly signed with the real key but declaring RS512, so only the algorithm check can
        // reject it.
        assertThrows(Exception.class, () -> JwtVerifier.verifyJwt(token("{\"alg\":\"RS512\",\"kid\":\"k1\"}", claims("n1", later), key), "app", "n1", ISS, jwks));
        assertThrows(Exception.class, () -> JwtVerifier.verifyJwt(good, "app", "n2", ISS, jwks));
        assertThrows(Exception.class, () -> JwtVerifier.verifyJwt(good, "web", "n1", ISS, jwks));
        // The issuer argument itself must be AUTH, even when the token names the same issuer.
        String evil = "https://evil.example";
        String evilToken = token(header, claims("n1", later).replace(ISS, evil), key);
        assertThrows(Exception.class, () -> JwtVerifier.verifyJwt(evilToken, "app", "n1", evil, jwks));
        // exp equal to the current second is already expired.
        String expired = token(header, claims("n1", System.currentTimeMillis() / 1000), key);
        assertThrows(Exception.class, () -> JwtVerifier.verifyJwt(expired, "app", "n1", ISS, jwks));
    }
}
