/*
 * Server stand-in, warehouse area: pallet look-up (by tag, scan code, RFID EPC or id), a pallet's
 * masters and the pallet types for a split, splitting and merging pallets, and linking RFID tags
 * to a device.
 *
 * Tables:
 * - Packing's "pallets" (shared with packing, shipping and repacking); the warehouse also reads
 *   "epc" (the pallet's RFID tag, 24 hex digits) and sets "status" to "Merged" on a pallet merged
 *   into another. Packing's "masters": each master counts one unit of its pallet, so moving
 *   masters moves units.
 * - Core's "org_rfidtags": device_id is the device a tag is linked to ("" = none).
 * - Option lists: packing's "products", "suppliers", "pallet_types".
 * The create-pallet form and insertPallets are packing's; getDeviceRFIDTags is Core's;
 * addNewRFID and readHarvestEarmarkTags are harvest's.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Warehouse {

    private static final String PACK = "/croptracker/packing/action/";
    private static final String CROPTRACKER = "/croptracker/croptracker/action/";

    static void register(final StubServer s) {
        // Exactly one of palletTag, scanCode, palletEPC (PalletFinder) or pallet_id (the pallet
        // screen). The found pallet with its product and supplier names, or not_found.
        s.route(PACK + "findPallet", r -> {
            String org = String.valueOf(r.orgId());
            JsonObject pallet = null;
            for (JsonObject p : s.filter("pallets", "org_id", org)) {
                if (r.get("pallet_id") != null ? StubServer.str(p, "pallet_id").equals(r.get("pallet_id").trim())
                        : r.get("palletTag") != null ? StubServer.str(p, "pallet_tag").equalsIgnoreCase(r.get("palletTag").trim())
                        : r.get("scanCode") != null ? StubServer.str(p, "scan_code").equalsIgnoreCase(r.get("scanCode").trim())
                        : r.get("palletEPC") != null && !StubServer.str(p, "epc").isEmpty()
                                && epc(StubServer.str(p, "epc")).equals(epc(r.get("palletEPC")))) {
                    pallet = p;
                    break;
                }
            }
            if (pallet == null) return StubServer.obj("searchStatus", "not_found");
            JsonObject out = pallet.deepCopy();
            out.remove("org_id");
            out.addProperty("searchStatus", "found");
            out.addProperty("product_name", s.label("products", "product_id", StubServer.str(pallet, "product_id"), "product_name"));
            out.addProperty("supplier_contact_name", s.label("suppliers", "supplier_contact_id", StubServer.str(pallet, "supplier_contact_id"), "supplier_name"));
            return out;
        });

        s.route(PACK + "getPalletMasters", r -> {
            JsonObject pallet = pallet(s, r, r.get("pallet_id", ""));
            if (pallet == null) return StubServer.obj("exception", "Pallet " + r.get("pallet_id") + " was not found");
            JsonArray out = new JsonArray();
            for (JsonObject m : s.filter("masters", "pallet_id", StubServer.str(pallet, "pallet_id"))) {
                JsonObject o = m.deepCopy();
                o.remove("org_id");
                out.add(o);
            }
            return out;
        });

        s.route(PACK + "getPalletTypes", r -> {
            JsonObject out = new JsonObject();
            for (JsonObject t : s.filter("pallet_types", "org_id", String.valueOf(r.orgId()))) {
                out.addProperty(StubServer.str(t, "pallet_type_id"), StubServer.str(t, "pallet_type_name"));
            }
            return out;
        });

        // The chosen masters (aMasters, as getPalletMasters gave them) go to a new pallet of the
        // same product, of new_pallet_type_id or else the source's type. The app reads pallet_id
        // even when the split fails.
        s.route(PACK + "splitPallet", r -> {
            JsonObject source = pallet(s, r, r.get("pallet_id", ""));
            if (source == null) return StubServer.obj("status", "Pallet " + r.get("pallet_id") + " was not found", "pallet_id", "");
            JsonElement chosen = r.json("aMasters");
            List<JsonObject> masters = new ArrayList<>();
            for (JsonElement e : chosen == null || !chosen.isJsonArray() ? new JsonArray() : chosen.getAsJsonArray()) {
                JsonObject m = master(s, source, e.getAsJsonObject());
                if (m == null) {
                    return StubServer.obj("status", "Master " + StubServer.str(e.getAsJsonObject(), "scan_code") + " is not on pallet "
                            + StubServer.str(source, "pallet_tag"), "pallet_id", "");
                }
                masters.add(m);
            }
            if (masters.isEmpty()) return StubServer.obj("status", "Please choose the masters to split", "pallet_id", "");
            String typeId = r.get("new_pallet_type_id", "").trim();
            if (!typeId.isEmpty() && s.find("pallet_types", "pallet_type_id", typeId) == null) {
                return StubServer.obj("status", "Pallet type " + typeId + " was not found", "pallet_id", "");
            }

            int id = s.nextId("pallets", "pallet_id");
            JsonObject pallet = source.deepCopy();
            pallet.addProperty("pallet_id", String.valueOf(id));
            pallet.addProperty("pallet_tag", String.format("P-%04d", id));
            pallet.addProperty("scan_code", String.format("PL-%04d", id));
            pallet.remove("epc");
            pallet.addProperty("units", "0");
            pallet.addProperty("notes", "");
            pallet.addProperty("added_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            if (!typeId.isEmpty()) pallet.addProperty("pallet_type_id", typeId);
            s.table("pallets").add(pallet);
            for (JsonObject m : masters) moveMaster(m, source, pallet);
            return StubServer.obj("status", "success", "pallet_id", String.valueOf(id));
        });

        // Every pallet of aPalletsToMerge (findPallet's objects) is emptied into the target:
        // its masters and units move, and it stays behind empty as "Merged".
        s.route(PACK + "mergePallet", r -> {
            JsonObject target = pallet(s, r, r.get("pallet_id", ""));
            if (target == null) return StubServer.obj("status", "Pallet " + r.get("pallet_id") + " was not found");
            JsonElement chosen = r.json("aPalletsToMerge");
            List<JsonObject> sources = new ArrayList<>();
            for (JsonElement e : chosen == null || !chosen.isJsonArray() ? new JsonArray() : chosen.getAsJsonArray()) {
                String id = StubServer.str(e.getAsJsonObject(), "pallet_id");
                JsonObject source = pallet(s, r, id);
                if (source == null) return StubServer.obj("status", "Pallet " + id + " was not found");
                if (source == target) return StubServer.obj("status", "Cannot merge pallet " + StubServer.str(target, "pallet_tag") + " with itself");
                if (!sources.contains(source)) sources.add(source);
            }
            if (sources.isEmpty()) return StubServer.obj("status", "Please choose the pallets to merge");
            for (JsonObject source : sources) {
                for (JsonObject m : s.filter("masters", "pallet_id", StubServer.str(source, "pallet_id"))) moveMaster(m, source, target);
                // Units that no master counts move too.
                target.addProperty("units", String.valueOf(units(target) + units(source)));
                source.addProperty("units", "0");
                source.addProperty("status", "Merged");
            }
            return StubServer.obj("status", "success");
        });

        s.route(CROPTRACKER + "linkDeviceRFIDTags", r -> {
            String deviceId = r.get("device_id", "").trim();
            if (deviceId.isEmpty()) return StubServer.obj("status", "device_id is required");
            List<JsonObject> tags = new ArrayList<>();
            for (String id : r.getList("aOrgRFIDTagIds")) {
                JsonObject tag = tag(s, r, id);
                if (tag == null) return StubServer.obj("status", "RFID tag " + id + " was not found");
                tags.add(tag);
            }
            if (tags.isEmpty()) return StubServer.obj("status", "Please choose the tags to link");
            for (JsonObject tag : tags) tag.addProperty("device_id", deviceId);
            return StubServer.obj("status", "success");
        });

        s.route(CROPTRACKER + "unlinkDeviceRFIDTag", r -> {
            JsonObject tag = tag(s, r, r.get("org_rfidtag_id", ""));
            if (tag == null) return StubServer.obj("status", "RFID tag " + r.get("org_rfidtag_id") + " was not found");
            if (!StubServer.str(tag, "device_id").equals(r.get("device_id", "").trim())) {
                return StubServer.obj("status", "RFID tag " + StubServer.str(tag, "org_rfidtag_label") + " is not linked to this device");
            }
            tag.addProperty("device_id", "");
            return StubServer.obj("status", "success");
        });
    }

    /** The current org's pallet with that id, or null. */
    private static JsonObject pallet(StubServer s, StubServer.Req r, String id) {
        return s.findInOrg("pallets", "pallet_id", id.trim(), r.org());
    }

    /** The current org's RFID tag with that id, or null. */
    private static JsonObject tag(StubServer s, StubServer.Req r, String id) {
        return s.findInOrg("org_rfidtags", "org_rfidtag_id", id.trim(), r.org());
    }

    /** The pallet's master that the app's master object names, by master_id else scan_code. */
    private static JsonObject master(StubServer s, JsonObject pallet, JsonObject chosen) {
        String key = chosen.has("master_id") ? "master_id" : "scan_code";
        for (JsonObject m : s.filter("masters", "pallet_id", StubServer.str(pallet, "pallet_id"))) {
            if (StubServer.str(m, key).equals(StubServer.str(chosen, key))) return m;
        }
        return null;
    }

    /** Moves a master, and the unit it counts, from one pallet to another. */
    private static void moveMaster(JsonObject master, JsonObject from, JsonObject to) {
        master.addProperty("pallet_id", StubServer.str(to, "pallet_id"));
        from.addProperty("units", String.valueOf(Math.max(0, units(from) - 1)));
        to.addProperty("units", String.valueOf(units(to) + 1));
    }

    private static int units(JsonObject pallet) {
        try {
            return (int) Double.parseDouble(StubServer.str(pallet, "units"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An EPC as the app compares them: without spaces, its last 24 hex digits, upper case. */
    private static String epc(String epc) {
        String e = epc.replace(" ", "").toUpperCase();
        return e.length() > 24 ? e.substring(e.length() - 24) : e;
    }

}
