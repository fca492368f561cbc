/*
 * Turns token-endpoint failures into a short error code and a player-facing message. code pulls
 * the error out of a JSON body, whether error is a plain value or an object with a code field, and
 * message maps known codes to advice with the HTTP status and code appended.
 */
package com.dalvadex.startermod;

import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class OAuthErrors {
static String code(String body) {
        try {
            var element = JsonParser.parseString(body).getAsJsonObject().get("error");
            String code = element != null && element.isJsonPrimitive()
                    ? element.getAsString()
                    : element != null && element.isJsonObject() && element.getAsJsonObject().has("code")
                    ? element.getAsJsonObject().get("code").getAsString()
                    : "unknown_error";
            // Only lowercase codes of 2 to 61 characters that start with a letter pass; e.g.
            // "invalid_grant" is kept, while "Invalid Grant" becomes unknown_error.
            return code.matches("[a-z][a-z0-9_]{1,60}") ? code : "unknown_error";
        } catch (RuntimeException ignored) {
            return "non_json_response";
        }
    }

    static String message(int status, String code) {
        // detail, e.g. " (HTTP 400, invalid_grant).", ends each known-code message and sits
        // mid-sentence in the default one.
        String detail = " (HTTP " + status + ", " + code + ").";
        return switch (code) {
            case "invalid_grant" -> "ChatGPT's sign-in code expired or was already used. The registration is saved; Continue with ChatGPT starts a fresh sign-in." + detail;
            case "invalid_client", "unauthorized_client" -> "ChatGPT rejected this app registration. Check the registration or try a new registration." + detail;
            case "invalid_scope", "unsupported_scope" -> "ChatGPT did not accept the requested plan permissions. Use API-key pairing while account sign-in is unavailable." + detail;
            case "access_denied", "subscription_sharing_user_not_eligible" -> "ChatGPT plan access is unavailable for this account or workspace. Use API-key pairing." + detail;
            case "unsupported_grant_type" -> "ChatGPT rejected the token-exchange grant. Use API-key pairing and report this diagnostic." + detail;
            default -> "ChatGPT token exchange failed" + detail + " Use pairing or retry if the service is temporarily unavailable.";
        };
    }
}
