/*
 * Each reader checks for a missing or JSON-null element before calling the Gson accessor, so only
 * absence gets a default.
 */
package cn.briveto.fun.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads of JSON values: an absent or null element gives "", 0, false or an empty container.
 */
public class JsonUtil {

    private static boolean absent(JsonElement e) {
        return e == null || e.isJsonNull();
    }

    public static String jsonElementToString(JsonElement e) {
        if (absent(e)) {
            return "";
        }
        // The string "a" gives a, without quotes, while {"k":1} gives its JSON text.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int jsonElementToInteger(JsonElement e) {
        // An object or a non-numeric string still makes the Gson accessor throw.
        return absent(e) ? 0 : e.getAsNumber().intValue();
    }

    public static long jsonElementToLong(JsonElement e) {
        return absent(e) ? 0 : e.getAsNumber().longValue();
    }

    public static boolean jsonElementToBoolean(JsonElement e) {
        return !absent(e) && e.getAsBoolean();
    }

    public static JsonArray jsonElementToArray(JsonElement e) {
        // An element of the wrong kind also gives a fresh empty container, so callers can iterate
        // without checks.
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static JsonObject jsonElementToJsonObject(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
