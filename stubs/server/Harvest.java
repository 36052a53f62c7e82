/*
 * Server stand-in, harvest area: harvest events and their farm nodes, harvest inputs (inventory),
 * RFID earmarks (payloads) and the tags on them, tracking codes, block areas, the RFID tag look-ups
 * of the tag selector, a tag's event history and the harvest tag's cloud print.
 *
 * Tables:
 * - "harvest_events": event_id, org_id, the wizard's fields (the start under "date"), and "nodes":
 *   [{farm_node_id, tracking_code}], the event's earmarked farm nodes.
 * - "harvest_inventory": one harvested lot: event_farm_node_inventory_id, event_id, org_id,
 *   farm_node_id, tracking_code, barcode, the input form's values (storage as ids), payload_id and
 *   org_rfidtag_id when it was harvested on an RFID tag, date_added (unix seconds).
 * - "harvest_payloads": one RFID earmark: payload_id, event_id, org_id, farm_node_id,
 *   tracking_code, the input form's defaults, tagbot_ids, date_added, date_updated.
 * - Core's "org_rfidtags" rows carry "payload_id" ("" = free) for the earmark a tag is on.
 * - "rfidtag_history": events of other areas in a tag's history (org_rfidtag_id, event_type,
 *   rfid_state, event_id, inventory_id, tracking_code, date_added, date_updated).
 * - Option lists: "units" (unit_type temperature, wind_speed, area, volume, weight, size; area
 *   units carry "per_acre"), "wind_directions", "harvest_options" (crop_conditions,
 *   harvest_methods, management_levels, packing_materials), "storage_areas", "storage_aisles",
 *   "storage_racks", "storage_rows", "label_formats", "tagbots", "farm_node_areas" (acres);
 *   people come from Core's "employees", crews from "workcrews", printers from "printers".
 * - "print_jobs": what was sent to a cloud printer.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Harvest {

    private static final String A = "/croptracker/harvest/action/";
    /** The input form's values that a save sends and a load returns under the same key. */
    private static final String[] INPUT_FIELDS = {"volume_amount", "volume_unit_id", "unit_weight_amount", "unit_weight_unit_id",
            "size", "size_unit_id", "crew_id", "label_id"};
    /** Saved under the label text (location, aisle, rack, row), loaded as ids. */
    private static final String[][] STORAGE = {{"location", "location_id", "storage_areas"}, {"aisle", "aisle_id", "storage_aisles"},
            {"rack", "rack_id", "storage_racks"}, {"row", "row_id", "storage_rows"}};
    private static final String[] EVENT_FIELDS = {"date_end", "temperature", "temperature_unit_id", "wind_direction_id", "wind_speed_unit_id",
            "crop_condition", "method_id", "management_level_id", "area_harvested", "area_unit_id", "packing_materials",
            "responsible_person", "assessed_site", "comments", "notes"};

    static void register(final StubServer s) {
        // ---- events ----
        s.route(A + "getHarvestEvents", r -> {
            List<JsonObject> events = s.filter("harvest_events", "org_id", String.valueOf(r.orgId()));
            events.sort((a, b) -> {
                int byDate = Long.compare(time(StubServer.str(b, "date")), time(StubServer.str(a, "date")));
                return byDate != 0 ? byDate : Integer.compare(id(b, "event_id"), id(a, "event_id"));
            });
            JsonArray out = new JsonArray();
            for (JsonObject e : StubServer.page(events, r, true)) out.add(eventRow(s, e));
            return out;
        });

        s.route(A + "getHarvestEventForm", r -> {
            JsonObject form = eventOptions(s, r.orgId());
            JsonObject e = event(s, r, r.get("event_id", "0"));
            if (e != null) {
                JsonObject out = StubServer.obj("date", StubServer.str(e, "date"));
                for (String k : EVENT_FIELDS) out.addProperty(k, StubServer.str(e, k));
                JsonObject nodes = new JsonObject();
                for (JsonElement n : e.getAsJsonArray("nodes")) {
                    String nodeId = StubServer.str(n.getAsJsonObject(), "farm_node_id");
                    nodes.add(nodeId, StubServer.obj("tracking_code", StubServer.str(n.getAsJsonObject(), "tracking_code"),
                            "locked", nodeInUse(s, StubServer.str(e, "event_id"), nodeId)));
                }
                out.add("selected_nodes", nodes);
                form.add("event", out);
            }
            return form;
        });

        s.route(A + "insertHarvestEvent", r -> saveEvent(s, r, null));
        s.route(A + "updateHarvestEvent", r -> {
            JsonObject e = event(s, r, r.get("event_id", ""));
            return e == null ? StubServer.obj("status", "Harvest event " + r.get("event_id") + " was not found") : saveEvent(s, r, e);
        });

        s.route(A + "generateTrackingCodes", r -> {
            long eventTime = time(r.get("event_time", ""));
            String day = new SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(eventTime == 0 ? new Date() : new Date(eventTime));
            JsonObject codes = new JsonObject();
            JsonElement in = r.json("aFarmNodes");
            if (in != null && in.isJsonArray()) {
                for (JsonElement n : in.getAsJsonArray()) {
                    String nodeId = StubServer.str(n.getAsJsonObject(), "farm_node_id");
                    JsonObject node = s.find("farm_nodes", "farm_node_id", nodeId);
                    String block = node == null ? "" : StubServer.str(node, "block_id");
                    codes.addProperty(nodeId, (block.isEmpty() ? "N" : block) + day + "-" + nodeId);
                }
            }
            return codes;
        });

        // A plain number: the total area of the listed nodes in the chosen unit.
        s.route(A + "getSelectedNodesArea", r -> {
            double acres = 0;
            for (String nodeId : r.get("nodeList", "").split(",")) {
                JsonObject a = s.find("farm_node_areas", "farm_node_id", nodeId.trim());
                if (a != null) acres += a.get("area").getAsDouble();
            }
            JsonObject unit = s.find("units", "unit_id", r.get("area_unit_id", ""));
            double perAcre = unit != null && unit.has("per_acre") ? unit.get("per_acre").getAsDouble() : 1;
            return String.valueOf(Math.round(acres * perAcre * 100) / 100.0);
        });

        s.route(A + "releaseRemainingHarvestRFID", r -> {
            JsonObject e = event(s, r, r.get("harvestEventId", ""));
            if (e == null) return StubServer.obj("status", "Harvest event " + r.get("harvestEventId") + " was not found");
            String payloadId = r.get("payloadId");
            for (JsonObject p : s.filter("harvest_payloads", "event_id", StubServer.str(e, "event_id"))) {
                if (payloadId == null || StubServer.str(p, "payload_id").equals(payloadId)) moveTags(s, p, "");
            }
            return StubServer.obj("status", "ok");
        });

        // ---- inputs (inventory) ----
        s.route(A + "getHarvestEventInputs", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject inv : s.filter("harvest_inventory", "event_id", r.get("harvestEventId", ""))) {
                if (!StubServer.str(inv, "org_id").equals(String.valueOf(r.orgId()))) continue;
                JsonObject tag = s.find("org_rfidtags", "org_rfidtag_id", StubServer.str(inv, "org_rfidtag_id"));
                JsonObject row = StubServer.obj("event_farm_node_inventory_id", StubServer.str(inv, "event_farm_node_inventory_id"),
                        "tracking_code", StubServer.str(inv, "tracking_code"), "volume_amount", StubServer.str(inv, "volume_amount"),
                        "volume_unit", s.label("units", "unit_id", StubServer.str(inv, "volume_unit_id"), "unit_label"),
                        "location", s.label("storage_areas", "storage_area_id", StubServer.str(inv, "location_id"), "label"),
                        "company", null);
                if (tag != null) row.addProperty("rfid_label", StubServer.str(tag, "org_rfidtag_label"));
                out.add(row);
            }
            return out;
        });

        s.route(A + "removeHarvestInputByInventory", r -> {
            JsonObject inv = inventory(s, r, r.get("harvestEventId", ""), r.get("farmNodeInventoryId", ""));
            if (inv == null) return StubServer.obj("status", "error", "message", "Harvest input " + r.get("farmNodeInventoryId") + " was not found");
            s.remove("harvest_inventory", "event_farm_node_inventory_id", StubServer.str(inv, "event_farm_node_inventory_id"));
            return StubServer.obj("status", "ok");
        });

        s.route(A + "getHarvestInfoByInventory", r -> {
            JsonObject inv = inventory(s, r, r.get("harvestEventId", ""), r.get("farmNodeInventoryId", ""));
            if (inv == null) return StubServer.obj("exception", "Harvest input " + r.get("farmNodeInventoryId") + " was not found");
            return inputForm(s, r, inv, false);
        });

        s.route(A + "getHarvestInfoByBarcode", r -> {
            JsonObject inv = s.find("harvest_inventory", "barcode", r.get("barcode", ""));
            if (inv == null || !StubServer.str(inv, "org_id").equals(String.valueOf(r.orgId()))) {
                return StubServer.obj("exception", "No harvest input has the barcode " + r.get("barcode", ""));
            }
            return inputForm(s, r, inv, false);
        });

        s.route(A + "newHarvestInventoryFromEarmark", r -> newEarmarkForm(s, r, false));

        s.route(A + "addHarvestInputByInventory", r -> {
            JsonObject e = event(s, r, r.get("harvestEventId", ""));
            JsonObject node = e == null ? null : eventNode(e, r.get("farmNodeId", ""));
            if (node == null) return StubServer.obj("status", "Block " + r.get("farmNodeId") + " is not earmarked on this harvest event");
            if (r.get("volume_amount", "").isEmpty()) return StubServer.obj("status", "The volume is required");
            int id = s.nextId("harvest_inventory", "event_farm_node_inventory_id");
            JsonObject inv = StubServer.obj("event_farm_node_inventory_id", String.valueOf(id), "event_id", StubServer.str(e, "event_id"),
                    "org_id", String.valueOf(r.orgId()), "farm_node_id", StubServer.str(node, "farm_node_id"),
                    "tracking_code", StubServer.str(node, "tracking_code"), "barcode", String.format("HV%06d", id),
                    "payload_id", "", "org_rfidtag_id", "", "date_added", String.valueOf(StubServer.now()));
            readInputFields(s, r, inv);
            s.table("harvest_inventory").add(inv);
            return print(s, r, inv, StubServer.obj("status", "ok", "event_farm_node_inventory_id", String.valueOf(id)));
        });

        s.route(A + "updateHarvestInputByInventory", r -> {
            JsonObject inv = inventory(s, r, r.get("harvestEventId", ""), r.get("farmNodeInventoryId", ""));
            if (inv == null) return StubServer.obj("status", "Harvest input " + r.get("farmNodeInventoryId") + " was not found");
            if (r.get("volume_amount", "").isEmpty()) return StubServer.obj("status", "The volume is required");
            readInputFields(s, r, inv);
            return print(s, r, inv, StubServer.obj("status", "ok"));
        });

        s.route(A + "cloudPrintHarvestTag", r -> {
            JsonObject inv = inventory(s, r, r.get("event_id", ""), r.get("inventory_id", ""));
            if (inv == null) return StubServer.obj("status", "error", "message", "Harvest input " + r.get("inventory_id") + " was not found");
            JsonObject printer = printer(s, r, r.get("printer_id", ""));
            if (printer == null) return StubServer.obj("status", "error", "message", "Printer " + r.get("printer_id") + " was not found");
            addPrintJob(s, r, printer, inv, "");
            return StubServer.obj("status", "success");
        });

        // ---- earmarks ----
        s.route(A + "getEarmarkedInputs", r -> {
            JsonArray out = new JsonArray();
            JsonObject e = event(s, r, r.get("harvestEventId", ""));
            if (e == null) return out;
            for (JsonElement n : e.getAsJsonArray("nodes")) {
                JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(n.getAsJsonObject(), "farm_node_id"));
                if (node == null) continue;
                out.add(StubServer.obj("farm_node_id", StubServer.str(node, "farm_node_id"), "farm_node_name", StubServer.str(node, "farm_node_name"),
                        "variety", s.label("varieties", "variety_id", StubServer.str(node, "variety_id"), "variety"),
                        "tracking_code", StubServer.str(n.getAsJsonObject(), "tracking_code")));
            }
            return out;
        });

        s.route(A + "getRFIDEarmarkedInputs", r -> {
            JsonArray out = new JsonArray();
            JsonObject e = event(s, r, r.get("harvestEventId", ""));
            if (e == null) return out;
            for (JsonObject p : s.filter("harvest_payloads", "event_id", StubServer.str(e, "event_id"))) {
                String payloadId = StubServer.str(p, "payload_id");
                int ready = s.filter("org_rfidtags", "payload_id", payloadId).size();
                int harvested = s.filter("harvest_inventory", "payload_id", payloadId).size();
                JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(p, "farm_node_id"));
                String detail = node == null ? "" : StubServer.str(node, "farm_node_name") + ", "
                        + s.label("varieties", "variety_id", StubServer.str(node, "variety_id"), "variety");
                out.add(StubServer.obj("payload_id", payloadId, "farm_node_id", StubServer.str(p, "farm_node_id"),
                        "tracking_code", StubServer.str(p, "tracking_code"), "detail", detail,
                        "Harvested", harvested, "Ready", ready, "total_tags", harvested + ready));
            }
            return out;
        });

        s.route(A + "getNewHarvestRFID", r -> newEarmarkForm(s, r, true));

        s.route(A + "getEditHarvestRFID", r -> {
            JsonObject p = payload(s, r, r.get("harvestEventId", ""), r.get("payloadId", ""));
            if (p == null) return StubServer.obj("exception", "RFID earmark " + r.get("payloadId") + " was not found");
            return inputForm(s, r, p, true);
        });

        s.route(A + "recordHarvestTagDefaults", r -> {
            JsonObject e = event(s, r, r.get("harvestEventId", ""));
            JsonObject node = e == null ? null : eventNode(e, r.get("farmNodeId", ""));
            if (node == null) return StubServer.obj("status", "Block " + r.get("farmNodeId") + " is not earmarked on this harvest event");
            if (r.getList("rfidtag_id").isEmpty()) return StubServer.obj("status", "At least one RFID tag is required");
            if (r.get("volume_amount", "").isEmpty()) return StubServer.obj("status", "The volume is required");
            JsonObject p;
            if (r.get("payloadId") != null) {
                p = payload(s, r, StubServer.str(e, "event_id"), r.get("payloadId"));
                if (p == null) return StubServer.obj("status", "RFID earmark " + r.get("payloadId") + " was not found");
            } else {
                p = newPayload(s, r, e, node);
            }
            readInputFields(s, r, p);
            p.add("tagbot_ids", StubServer.GSON.toJsonTree(r.getList("tagbot_id")));
            p.addProperty("date_updated", String.valueOf(StubServer.now()));
            String payloadId = StubServer.str(p, "payload_id");
            for (JsonObject tag : s.filter("org_rfidtags", "payload_id", payloadId)) {
                if (!r.getList("rfidtag_id").contains(StubServer.str(tag, "org_rfidtag_id"))) tag.addProperty("payload_id", "");
            }
            for (String tagId : r.getList("rfidtag_id")) {
                JsonObject tag = s.find("org_rfidtags", "org_rfidtag_id", tagId);
                if (tag != null && StubServer.str(tag, "org_id").equals(String.valueOf(r.orgId()))) tag.addProperty("payload_id", payloadId);
            }
            return print(s, r, p, StubServer.obj("status", "ok", "payload_id", payloadId));
        });

        s.route(A + "splitRemainingHarvestRFID", r -> {
            JsonObject p = payload(s, r, r.get("harvestEventId", ""), r.get("payloadId", ""));
            if (p == null) return StubServer.obj("status", "RFID earmark " + r.get("payloadId") + " was not found");
            if (s.filter("org_rfidtags", "payload_id", StubServer.str(p, "payload_id")).isEmpty()) {
                return StubServer.obj("status", "There are no remaining tags to split");
            }
            JsonObject copy = p.deepCopy();
            copy.addProperty("payload_id", String.valueOf(s.nextId("harvest_payloads", "payload_id")));
            copy.addProperty("date_added", String.valueOf(StubServer.now()));
            copy.addProperty("date_updated", String.valueOf(StubServer.now()));
            s.table("harvest_payloads").add(copy);
            moveTags(s, p, StubServer.str(copy, "payload_id"));
            return StubServer.obj("status", "ok");
        });

        s.route(A + "moveRemainingHarvestRFIDToExistingEarmark", r -> {
            JsonObject from = payload(s, r, r.get("harvestEventId", ""), r.get("sourcePayloadId", ""));
            JsonObject to = payload(s, r, r.get("destinationHarvestEventId", ""), r.get("destPayloadId", ""));
            if (from == null || to == null) return StubServer.obj("status", "RFID earmark not found");
            moveTags(s, from, StubServer.str(to, "payload_id"));
            return StubServer.obj("status", "ok");
        });

        s.route(A + "moveRemainingHarvestRFIDToNewEarmark", r -> {
            JsonObject from = payload(s, r, r.get("harvestEventId", ""), r.get("sourcePayloadId", ""));
            JsonObject dest = event(s, r, r.get("destinationHarvestEventId", ""));
            JsonObject node = dest == null ? null : eventNode(dest, r.get("farmNodeId", ""));
            if (from == null || node == null) return StubServer.obj("status", "RFID earmark or block not found");
            JsonObject p = newPayload(s, r, dest, node);
            for (String k : INPUT_FIELDS) p.addProperty(k, StubServer.str(from, k));
            for (String[] st : STORAGE) p.addProperty(st[1], StubServer.str(from, st[1]));
            p.add("tagbot_ids", from.has("tagbot_ids") ? from.get("tagbot_ids").deepCopy() : new JsonArray());
            moveTags(s, from, StubServer.str(p, "payload_id"));
            return StubServer.obj("status", "ok");
        });

        // ---- RFID tags ----
        s.route(A + "readHarvestEarmarkTags", r -> {
            String payloadId = r.get("payloadId", "");
            boolean checking = r.getInt("harvestEventId", 0) == 0 && r.getInt("farmNodeId", 0) == 0;
            JsonArray out = new JsonArray();
            for (String epc : r.getList("aEPC")) {
                JsonObject tag = tagByEpc(s, r.orgId(), epc);
                if (tag == null) {
                    out.add(StubServer.obj("epc", epc, "org_rfidtag_id", "0", "org_rfidtag_label", epc, "rfidtag_state", "Uninitialized",
                            "rfidtag_state_id", "0", "locked", "0"));
                    continue;
                }
                String on = StubServer.str(tag, "payload_id");
                String state = on.isEmpty() ? "Available" : checking || on.equals(payloadId) ? "Ready" : "Already Earmarked Elsewhere";
                out.add(StubServer.obj("epc", epc, "org_rfidtag_id", StubServer.str(tag, "org_rfidtag_id"),
                        "org_rfidtag_label", StubServer.str(tag, "org_rfidtag_label"), "rfidtag_state", state,
                        "rfidtag_state_id", StubServer.str(tag, "rfidtag_state_id"), "locked", StubServer.str(tag, "locked")));
            }
            return out;
        });

        s.route(A + "releaseTag", r -> {
            JsonObject tag = s.find("org_rfidtags", "org_rfidtag_id", r.get("org_rfidtag_id", ""));
            if (tag == null || !StubServer.str(tag, "org_id").equals(String.valueOf(r.orgId()))) {
                return StubServer.obj("status", "Tag " + r.get("org_rfidtag_id") + " was not found");
            }
            tag.addProperty("payload_id", "");
            return StubServer.obj("status", "ok");
        });

        s.route("/croptracker/rfid/action/getEPCForTagLabel", r -> {
            String name = r.get("epcName", "").trim();
            for (JsonObject tag : s.filter("org_rfidtags", "org_id", String.valueOf(r.orgId()))) {
                if (StubServer.str(tag, "org_rfidtag_label").equalsIgnoreCase(name)) return StubServer.obj("epcCode", StubServer.str(tag, "epc"));
            }
            return StubServer.obj("epcCode", "null");
        });

        s.route("/croptracker/rfid/action/addNewRFID", r -> {
            String epc = r.get("epcCode", "").trim();
            String name = r.get("epcName", "").trim();
            if (epc.isEmpty() || name.isEmpty()) return StubServer.obj("status", "The EPC and the label are required");
            for (JsonObject tag : s.filter("org_rfidtags", "org_id", String.valueOf(r.orgId()))) {
                if (StubServer.str(tag, "org_rfidtag_label").equalsIgnoreCase(name) || StubServer.str(tag, "epc").equalsIgnoreCase(epc)) {
                    return StubServer.obj("status", "A tag with that label or EPC already exists");
                }
            }
            s.table("org_rfidtags").add(StubServer.obj("org_rfidtag_id", String.valueOf(s.nextId("org_rfidtags", "org_rfidtag_id")),
                    "org_id", String.valueOf(r.orgId()), "org_rfidtag_label", name, "epc", epc, "rfidtag_state_id", "1",
                    "rfidtag_state", "Active", "device_id", "", "locked", "0", "payload_id", ""));
            return StubServer.obj("status", "ok");
        });

        // The tag's history: its current earmark (Ready), the lots harvested on it (Harvested) and
        // the other areas' events kept in rfidtag_history.
        s.route(A + "getEventsForEPC", r -> {
            JsonArray out = new JsonArray();
            JsonObject tag = tagByEpc(s, r.orgId(), r.get("epc", ""));
            if (tag == null) return out;
            String tagId = StubServer.str(tag, "org_rfidtag_id");
            JsonObject p = s.find("harvest_payloads", "payload_id", StubServer.str(tag, "payload_id"));
            if (p != null) {
                out.add(history("Harvest", "Ready", p, null, StubServer.str(p, "event_id"),
                        StubServer.str(s.find("harvest_events", "event_id", StubServer.str(p, "event_id")), "date")));
            }
            for (JsonObject inv : s.filter("harvest_inventory", "org_rfidtag_id", tagId)) {
                out.add(history("Harvest", "Harvested", inv, StubServer.str(inv, "event_farm_node_inventory_id"), StubServer.str(inv, "event_id"),
                        StubServer.str(s.find("harvest_events", "event_id", StubServer.str(inv, "event_id")), "date")));
            }
            for (JsonObject h : s.filter("rfidtag_history", "org_rfidtag_id", tagId)) {
                String inventoryId = StubServer.str(h, "inventory_id");
                out.add(history(StubServer.str(h, "event_type"), StubServer.str(h, "rfid_state"), h,
                        inventoryId.isEmpty() ? null : inventoryId, StubServer.str(h, "event_id"), ""));
            }
            return out;
        });
    }

    // ---- rows ----

    private static JsonObject eventRow(StubServer s, JsonObject e) {
        String eventId = StubServer.str(e, "event_id");
        int ready = 0;
        for (JsonObject p : s.filter("harvest_payloads", "event_id", eventId)) {
            ready += s.filter("org_rfidtags", "payload_id", StubServer.str(p, "payload_id")).size();
        }
        int used = 0;
        for (JsonObject inv : s.filter("harvest_inventory", "event_id", eventId)) {
            if (!StubServer.str(inv, "org_rfidtag_id").isEmpty()) used++;
        }
        StringBuilder summary = new StringBuilder();
        for (JsonElement n : e.getAsJsonArray("nodes")) {
            JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(n.getAsJsonObject(), "farm_node_id"));
            if (node == null) continue;
            if (summary.length() > 0) summary.append("<br>");
            summary.append("<b>").append(StubServer.str(node, "farm_node_name")).append("</b> ")
                    .append(StubServer.str(n.getAsJsonObject(), "tracking_code"));
        }
        return StubServer.obj("event_id", eventId, "date", StubServer.str(e, "date"), "ready_tags", ready, "used_tags", used,
                "farm_node_summary", summary.toString(), "comments", StubServer.str(e, "comments"), "notes", StubServer.str(e, "notes"));
    }

    private static JsonObject saveEvent(StubServer s, StubServer.Req r, JsonObject e) {
        String date = r.get("date_start", "").trim();
        if (time(date) == 0) return StubServer.obj("status", "The start date is not a valid date: " + date);
        if (e == null) {
            e = StubServer.obj("event_id", String.valueOf(Core.nextEventId(s)), "org_id", String.valueOf(r.orgId()));
            s.table("harvest_events").add(e);
        }
        e.addProperty("date", date);
        for (String k : EVENT_FIELDS) e.addProperty(k, r.get(k, ""));
        JsonArray nodes = new JsonArray();
        JsonElement in = r.json("aFarmNodeData");
        if (in != null && in.isJsonArray()) {
            for (JsonElement n : in.getAsJsonArray()) {
                JsonObject o = n.getAsJsonObject();
                nodes.add(StubServer.obj("farm_node_id", StubServer.str(o, "farm_node_id"), "tracking_code", StubServer.str(o, "harvestCode")));
            }
        }
        e.add("nodes", nodes);
        return StubServer.obj("status", "success", "event_id", StubServer.str(e, "event_id"));
    }

    /** The option lists of the event wizard, each {"id": "label"}. */
    private static JsonObject eventOptions(StubServer s, int orgId) {
        JsonObject o = s.db.getAsJsonObject("harvest_options");
        JsonObject form = StubServer.obj("crop_conditions", o.get("crop_conditions"), "harvest_methods", o.get("harvest_methods"),
                "managementLevels", o.get("management_levels"), "packing_materials", o.get("packing_materials"),
                "temperature_units", s.units("temperature"), "wind_speed", s.units("wind_speed"), "area_units", s.units("area"),
                "wind_direction", StubServer.map(s.table("wind_directions"), "wind_direction_id", "label"));
        JsonObject people = new JsonObject();
        for (JsonObject p : s.filter("employees", "org_id", String.valueOf(orgId))) {
            people.addProperty(StubServer.str(p, "contact_id"), StubServer.str(p, "first_name") + " " + StubServer.str(p, "last_name"));
        }
        form.add("responsible_people", people);
        return form;
    }

    /**
     * The input form's reply: the option lists, then the record's values. RFID forms add the tag
     * bots and the tags on the earmark.
     */
    private static JsonObject inputForm(StubServer s, StubServer.Req r, JsonObject rec, boolean rfid) {
        String org = String.valueOf(r.orgId());
        JsonObject form = StubServer.obj("status", "ok", "volume_units", s.units("volume"), "weight_units", s.units("weight"),
                "size_units", s.units("size"), "label_formats", StubServer.map(s.filter("label_formats", "org_id", org), "label_format_id", "label"),
                "storage_locations", StubServer.map(s.filter("storage_areas", "org_id", org), "storage_area_id", "label"),
                "storage_aisles", StubServer.map(s.filter("storage_aisles", "org_id", org), "storage_aisle_id", "label"),
                "storage_racks", StubServer.map(s.filter("storage_racks", "org_id", org), "storage_rack_id", "label"),
                "storage_rows", StubServer.map(s.filter("storage_rows", "org_id", org), "storage_row_id", "label"),
                "crews", StubServer.map(s.filter("workcrews", "org_id", org), "workcrew_id", "workcrew_name"));
        JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(rec, "farm_node_id"));
        String eventId = StubServer.str(rec, "event_id");
        form.addProperty("harvest_event_id", eventId);
        form.addProperty("event_id", eventId);
        form.addProperty("farm_node_id", StubServer.str(rec, "farm_node_id"));
        form.addProperty("tracking_code", StubServer.str(rec, "tracking_code"));
        form.addProperty("block", node == null ? "" : StubServer.str(node, "farm_node_name"));
        form.addProperty("variety", node == null ? "" : s.label("varieties", "variety_id", StubServer.str(node, "variety_id"), "variety"));
        form.addProperty("event_farm_node_inventory_id", StubServer.str(rec, "event_farm_node_inventory_id"));
        form.addProperty("payload_id", StubServer.str(rec, "payload_id"));
        for (String k : INPUT_FIELDS) form.addProperty(k, StubServer.str(rec, k));
        for (String[] st : STORAGE) form.addProperty(st[1], StubServer.str(rec, st[1]));
        if (rfid) {
            form.add("tag_bots", StubServer.map(s.filter("tagbots", "org_id", org), "tagbot_id", "bot_name"));
            form.add("tagbot_id", rec.has("tagbot_ids") ? rec.get("tagbot_ids").deepCopy() : new JsonArray());
            JsonArray ids = new JsonArray();
            JsonArray tags = new JsonArray();
            String payloadId = StubServer.str(rec, "payload_id");
            if (!payloadId.isEmpty()) {
                for (JsonObject tag : s.filter("org_rfidtags", "payload_id", payloadId)) {
                    ids.add(StubServer.str(tag, "org_rfidtag_id"));
                    tags.add(StubServer.obj("org_rfidtag_id", StubServer.str(tag, "org_rfidtag_id"), "org_rfidtag_label",
                            StubServer.str(tag, "org_rfidtag_label"), "epc", StubServer.str(tag, "epc"), "rfidtag_state_id",
                            StubServer.str(tag, "rfidtag_state_id"), "rfidtag_state", "Ready", "locked", StubServer.str(tag, "locked"),
                            "selected", "true"));
                }
            }
            form.add("rfidtag_id", ids);
            form.add("rfidtag_event_state", tags);
        }
        return form;
    }

    /** The defaults of a new input (or RFID earmark) on an earmarked block of an event. */
    private static JsonObject newEarmarkForm(StubServer s, StubServer.Req r, boolean rfid) {
        JsonObject e = event(s, r, r.get("harvestEventId", ""));
        JsonObject node = e == null ? null : eventNode(e, r.get("farmNodeId", ""));
        if (node == null) return StubServer.obj("exception", "Block " + r.get("farmNodeId") + " is not earmarked on this harvest event");
        return inputForm(s, r, StubServer.obj("event_id", StubServer.str(e, "event_id"), "farm_node_id", StubServer.str(node, "farm_node_id"),
                "tracking_code", StubServer.str(node, "tracking_code")), rfid);
    }

    /** Copies the saved form's values onto a record; storage arrives as label text and is kept as ids. */
    private static void readInputFields(StubServer s, StubServer.Req r, JsonObject rec) {
        for (String k : INPUT_FIELDS) rec.addProperty(k, r.get(k, ""));
        for (String[] st : STORAGE) {
            String text = r.get(st[0], "");
            String id = "";
            for (JsonObject row : s.filter(st[2], "org_id", String.valueOf(r.orgId()))) {
                if (StubServer.str(row, "label").equals(text)) id = StubServer.str(row, st[2].substring(0, st[2].length() - 1) + "_id");
            }
            rec.addProperty(st[1], id);
        }
    }

    /** Prints the record's label when the save named a printer, and says how that went. */
    private static JsonObject print(StubServer s, StubServer.Req r, JsonObject rec, JsonObject reply) {
        String printerId = r.get("printer_id", "");
        if (printerId.isEmpty() || printerId.equals("0")) return reply;
        JsonObject printer = printer(s, r, printerId);
        if (printer == null) {
            reply.addProperty("status", "error");
            reply.addProperty("print_status", "Printer " + printerId + " was not found");
            return reply;
        }
        addPrintJob(s, r, printer, rec, r.get("label_id", ""));
        reply.addProperty("print_status", "Sent to " + StubServer.str(printer, "display_name"));
        return reply;
    }

    private static void addPrintJob(StubServer s, StubServer.Req r, JsonObject printer, JsonObject rec, String labelId) {
        s.table("print_jobs").add(StubServer.obj("org_id", String.valueOf(r.orgId()), "printer_id", StubServer.str(printer, "printer_id"),
                "document", "harvest_tag", "event_id", StubServer.str(rec, "event_id"),
                "inventory_id", StubServer.str(rec, "event_farm_node_inventory_id"), "payload_id", StubServer.str(rec, "payload_id"),
                "tracking_code", StubServer.str(rec, "tracking_code"), "label_id", labelId));
    }

    private static JsonObject newPayload(StubServer s, StubServer.Req r, JsonObject e, JsonObject node) {
        JsonObject p = StubServer.obj("payload_id", String.valueOf(s.nextId("harvest_payloads", "payload_id")),
                "event_id", StubServer.str(e, "event_id"), "org_id", String.valueOf(r.orgId()),
                "farm_node_id", StubServer.str(node, "farm_node_id"), "tracking_code", StubServer.str(node, "tracking_code"),
                "tagbot_ids", new JsonArray(), "date_added", String.valueOf(StubServer.now()), "date_updated", String.valueOf(StubServer.now()));
        s.table("harvest_payloads").add(p);
        return p;
    }

    /** Puts every tag still on payload from onto payload to ("" releases them). */
    static void moveTags(StubServer s, JsonObject from, String to) {
        for (JsonObject tag : s.filter("org_rfidtags", "payload_id", StubServer.str(from, "payload_id"))) {
            tag.addProperty("payload_id", to);
        }
    }

    private static JsonObject history(String type, String state, JsonObject rec, String inventoryId, String eventId, String label) {
        return StubServer.obj("event_type", type, "rfid_state", state, "date_added", StubServer.str(rec, "date_added"),
                "date_updated", rec.has("date_updated") ? StubServer.str(rec, "date_updated") : StubServer.str(rec, "date_added"),
                "tracking_code", StubServer.str(rec, "tracking_code"), "inventory_id", inventoryId,
                "event_id", eventId.isEmpty() ? null : eventId, "harvest_label", label);
    }

    // ---- look-ups ----

    /** The org's harvest event with that id, or null. */
    private static JsonObject event(StubServer s, StubServer.Req r, String eventId) {
        JsonObject e = s.find("harvest_events", "event_id", eventId);
        return e != null && StubServer.str(e, "org_id").equals(String.valueOf(r.orgId())) ? e : null;
    }

    private static JsonObject eventNode(JsonObject e, String farmNodeId) {
        for (JsonElement n : e.getAsJsonArray("nodes")) {
            if (StubServer.str(n.getAsJsonObject(), "farm_node_id").equals(farmNodeId)) return n.getAsJsonObject();
        }
        return null;
    }

    /** A node is locked on an event once inputs or earmarks were recorded on it. */
    private static boolean nodeInUse(StubServer s, String eventId, String farmNodeId) {
        for (String t : new String[]{"harvest_inventory", "harvest_payloads"}) {
            for (JsonObject row : s.filter(t, "event_id", eventId)) {
                if (StubServer.str(row, "farm_node_id").equals(farmNodeId)) return true;
            }
        }
        return false;
    }

    private static JsonObject inventory(StubServer s, StubServer.Req r, String eventId, String inventoryId) {
        JsonObject inv = s.find("harvest_inventory", "event_farm_node_inventory_id", inventoryId);
        return inv != null && StubServer.str(inv, "event_id").equals(eventId) && StubServer.str(inv, "org_id").equals(String.valueOf(r.orgId()))
                ? inv : null;
    }

    private static JsonObject payload(StubServer s, StubServer.Req r, String eventId, String payloadId) {
        JsonObject p = s.find("harvest_payloads", "payload_id", payloadId);
        return p != null && StubServer.str(p, "event_id").equals(eventId) && StubServer.str(p, "org_id").equals(String.valueOf(r.orgId()))
                ? p : null;
    }

    private static JsonObject printer(StubServer s, StubServer.Req r, String printerId) {
        for (JsonObject p : s.filter("printers", "org_id", String.valueOf(r.orgId()))) {
            if (StubServer.str(p, "printer_id").equals(printerId)) return p;
        }
        return null;
    }

    private static JsonObject tagByEpc(StubServer s, int orgId, String epc) {
        for (JsonObject tag : s.filter("org_rfidtags", "org_id", String.valueOf(orgId))) {
            if (StubServer.str(tag, "epc").equalsIgnoreCase(epc.trim())) return tag;
        }
        return null;
    }

    private static int id(JsonObject o, String key) {
        try {
            return Integer.parseInt(StubServer.str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Milliseconds of a "dd-MMM-yyyy HH:mm" date, 0 when it is not one. */
    private static long time(String date) {
        try {
            return new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH).parse(date.trim()).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

}
