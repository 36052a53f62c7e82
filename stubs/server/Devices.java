/*
 * Server stand-in, devices area: asset tracking (the location fixes a device uploads).
 *
 * Table "asset_locations": one row per stored fix, keyed by device_id and timestamp (epoch
 * seconds), with the org and user of the session that sent it.
 * Table "devices": the device id (push token) each logged-in request carries as deviceId, with the
 * user and org that last sent it: where pushes for that user go.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Devices {

    private static final String[] LOCATION_FIELDS = {"latitude", "longitude", "altitude", "speed", "bearing", "horizontal_accuracy"};

    static void register(final StubServer s) {
        // locations: a JSON array of fixes. Each fix gets its own result, keyed by its timestamp:
        // "success" when it is stored (or was stored before, so a resent fix is not an error),
        // else the reason it was refused.
        s.route("/croptracker/assettracking/action/trackAsset", r -> {
            String deviceId = r.get("device_id", "").trim();
            if (deviceId.isEmpty()) return StubServer.obj("exception", "device_id is required");
            JsonElement in = r.json("locations");
            if (in == null || !in.isJsonArray()) return StubServer.obj("exception", "locations must be a JSON array");
            JsonArray results = new JsonArray();
            for (JsonElement e : in.getAsJsonArray()) {
                JsonObject fix = e.getAsJsonObject();
                if (!fix.has("timestamp")) continue;
                long timestamp = fix.get("timestamp").getAsLong();
                results.add(StubServer.obj("timestamp", timestamp, "result", store(s, r, deviceId, timestamp, fix)));
            }
            return StubServer.obj("results", results);
        });
    }

    /** Records the device a logged-in request came from. */
    static void seen(StubServer s, StubServer.Req r) {
        String deviceId = r.get("deviceId", "").trim();
        if (r.session == null || deviceId.isEmpty()) return;
        JsonObject row = s.find("devices", "device_id", deviceId);
        if (row == null) s.table("devices").add(row = StubServer.obj("device_id", deviceId));
        row.addProperty("usr_id", StubServer.str(r.session.user, "usr_id"));
        row.addProperty("org_id", String.valueOf(r.orgId()));
    }

    private static String store(StubServer s, StubServer.Req r, String deviceId, long timestamp, JsonObject fix) {
        double latitude = number(fix, "latitude");
        double longitude = number(fix, "longitude");
        if (Double.isNaN(latitude) || Double.isNaN(longitude) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return "Invalid coordinates";
        }
        for (JsonObject row : s.filter("asset_locations", "device_id", deviceId)) {
            if (StubServer.str(row, "timestamp").equals(String.valueOf(timestamp))) return "success";
        }
        JsonObject row = StubServer.obj("org_id", String.valueOf(r.orgId()), "usr_id", StubServer.str(r.session.user, "usr_id"),
                "device_id", deviceId, "timestamp", String.valueOf(timestamp));
        for (String k : LOCATION_FIELDS) {
            row.addProperty(k, Double.isNaN(number(fix, k)) ? "" : String.valueOf(number(fix, k)));
        }
        s.table("asset_locations").add(row);
        return "success";
    }

    /** A field's number, or NaN when it is missing or not a number. */
    private static double number(JsonObject o, String key) {
        try {
            return o.get(key).getAsDouble();
        } catch (Exception e) {
            return Double.NaN;
        }
    }
}
