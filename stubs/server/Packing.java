/*
 * Server stand-in, packing area: pack events with their inputs and outputs, field pack events,
 * pallets and their masters, the pallet tag image and its cloud printing, and the packing input
 * queue of the tagbot notifications screen.
 *
 * Tables:
 * - "pack_events", "field_pack_events": events (event_id, org_id, pack_date, pack_lot, products
 *   {product_id: {product_title, wax_lot, packaging_clean}}, responsible_person, assessed_site,
 *   comments, notes; pack events also packing_location, field pack events selected_nodes [ids]).
 * - Harvest's "harvest_inventory" lots are what packing takes in. "pack_earmarks": the lots
 *   earmarked for a pack event (pack_event_id, inventory_id, org_id). "pack_inputs":
 *   inventory_id (the input's own inventory id), org_id, event_id (the pack event),
 *   source_inventory_id (the lot), volume_amount (taken from the lot), input_timestamp. A lot on
 *   an RFID tag gets a Packing / Packed line in harvest's "rfidtag_history" when it is packed.
 * - "pallets" (shared with warehouse, shipping and repacking): pallet_id, org_id, pallet_tag,
 *   scan_code, product_id, event_id (the event it is an output of), units, supplier_contact_id,
 *   pallet_type_id, label_id, added_timestamp (epoch seconds), storage_area, storage_aisle,
 *   storage_row, storage_rack, notes, status_id, pack_lot, location_id.
 * - "masters": master_id, org_id, pallet_id, event_id, scan_code (unique in an org),
 *   farm_node_id, contact_id, product_id, style_id, packed_timestamp, added_timestamp. Each
 *   master adds one unit to its pallet.
 * - Option lists, each row with org_id: "products" (product_id, product_name, style_id,
 *   capacity = masters per pallet, default_units), "master_styles", "pallet_types", "suppliers",
 *   "packing_locations" (an org without any types its packing location as text); harvest's
 *   "storage_areas", "storage_aisles", "storage_rows", "storage_racks", "label_formats", "units";
 *   responsible people are Core's "employees".
 * - "print_jobs": what was sent to a cloud printer.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class Packing {

    private static final String PACK = "/croptracker/packing/action/";
    private static final String FIELD_PACK = "/croptracker/fieldpack/action/";

    static void register(final StubServer s) {
        registerEvents(s, "pack_events", PACK + "getPackingEvents", PACK + "getPackingEventForm",
                PACK + "insertPackingEvent", PACK + "updatePackingEvent");
        registerEvents(s, "field_pack_events", FIELD_PACK + "getFieldPackEvents", FIELD_PACK + "getFieldPackEventForm",
                FIELD_PACK + "insertFieldPackEvent", FIELD_PACK + "updateFieldPackEvent");
        registerInputs(s);
        registerPallets(s);
        registerMasters(s);
    }

    // ---- pack and field pack events ----

    private static void registerEvents(final StubServer s, final String table, String listPath, String formPath,
                                       String insertPath, String updatePath) {
        final boolean fieldPack = table.equals("field_pack_events");

        // Newest first, 10 a page. The app's start counts its placeholder row, so row start-1
        // comes next.
        s.route(listPath, r -> {
            List<JsonObject> events = s.filter(table, "org_id", String.valueOf(r.orgId()));
            events.sort((a, b) -> Double.compare(number(StubServer.str(b, "event_id")), number(StubServer.str(a, "event_id"))));
            JsonArray out = new JsonArray();
            for (JsonObject e : StubServer.page(events, r, true)) {
                String lot = StubServer.str(e, "pack_lot");
                out.add(StubServer.obj("event_id", StubServer.str(e, "event_id"),
                        "date", StubServer.str(e, "pack_date") + (lot.isEmpty() ? "" : " | Lot " + lot),
                        "pallet_summary", palletSummary(s, e), "comments", StubServer.str(e, "comments"),
                        "notes", StubServer.str(e, "notes")));
            }
            return out;
        });

        s.route(formPath, r -> {
            String org = String.valueOf(r.orgId());
            JsonObject form = StubServer.obj("products", map(s, "products", org, "product_id", "product_name"),
                    "responsible_people", employees(s, org));
            if (!fieldPack && !s.filter("packing_locations", "org_id", org).isEmpty()) {
                form.add("packing_locations", map(s, "packing_locations", org, "packing_location_id", "packing_location_name"));
            }
            form.addProperty("previous_wax_lot", previousWaxLot(s, table, org));
            JsonObject event = event(s, table, r.get("event_id", ""), r.orgId());
            if (event != null) {
                JsonObject e = event.deepCopy();
                if (fieldPack && e.has("products") && e.has("selected_nodes")) {
                    JsonObject selected = new JsonObject();
                    for (Map.Entry<String, JsonElement> p : e.getAsJsonObject("products").entrySet()) {
                        selected.addProperty(p.getKey(), StubServer.str(p.getValue().getAsJsonObject(), "product_title"));
                    }
                    e.add("selected_products", selected);
                    // A block that already has masters of this event cannot be taken off it.
                    JsonObject nodes = new JsonObject();
                    for (JsonElement n : e.getAsJsonArray("selected_nodes")) {
                        boolean locked = false;
                        for (JsonObject m : s.filter("masters", "event_id", StubServer.str(e, "event_id"))) {
                            locked |= StubServer.str(m, "farm_node_id").equals(n.getAsString());
                        }
                        nodes.add(n.getAsString(), StubServer.obj("locked", locked));
                    }
                    e.add("selected_nodes", nodes);
                }
                form.add("event", e);
            }
            return form;
        });

        StubServer.Handler save = r -> {
            String org = String.valueOf(r.orgId());
            JsonObject event;
            if (r.get("event_id") == null || r.get("event_id").matches("0|null|")) {
                event = StubServer.obj("event_id", String.valueOf(Core.nextEventId(s)), "org_id", org,
                        "usr_id", StubServer.str(r.session.user, "usr_id"));
                s.table(table).add(event);
            } else {
                event = event(s, table, r.get("event_id"), r.orgId());
                if (event == null) return StubServer.obj("status", "error", "message", "Event " + r.get("event_id") + " was not found");
            }
            for (String k : new String[]{"pack_date", "pack_lot", "responsible_person", "assessed_site", "comments", "notes"}) {
                event.addProperty(k, r.get(k, ""));
            }
            if (!fieldPack) event.addProperty("packing_location", r.get("packing_location", ""));
            event.add("products", eventProducts(s, r, org));
            if (fieldPack) {
                JsonArray nodes = new JsonArray();
                JsonElement data = r.json("aFarmNodeData");
                if (data != null && data.isJsonArray()) {
                    for (JsonElement n : data.getAsJsonArray()) {
                        JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(n.getAsJsonObject(), "farm_node_id"));
                        if (node != null && StubServer.str(node, "org_id").equals(org)) nodes.add(StubServer.str(node, "farm_node_id"));
                    }
                }
                event.add("selected_nodes", nodes);
            }
            return StubServer.obj("status", "success", "event_id", StubServer.str(event, "event_id"));
        };
        s.route(insertPath, save);
        s.route(updatePath, save);
    }

    /** products (Gson SpinnerListItems) with their wax lots (JSONObjects, maybe Gson-wrapped). */
    private static JsonObject eventProducts(StubServer s, StubServer.Req r, String org) {
        Map<String, JsonObject> waxLots = new LinkedHashMap<>();
        JsonElement lots = r.json("wax_lots");
        if (lots != null && lots.isJsonArray()) {
            for (JsonElement l : lots.getAsJsonArray()) {
                JsonObject lot = l.getAsJsonObject();
                if (lot.has("nameValuePairs")) lot = lot.getAsJsonObject("nameValuePairs");
                waxLots.put(StubServer.str(lot, "product_id"), lot);
            }
        }
        JsonObject products = new JsonObject();
        JsonElement selected = r.json("products");
        if (selected != null && selected.isJsonArray()) {
            for (JsonElement p : selected.getAsJsonArray()) {
                JsonObject product = row(s, "products", "product_id", StubServer.str(p.getAsJsonObject(), "id"), org);
                if (product == null) continue;
                String id = StubServer.str(product, "product_id");
                JsonObject lot = waxLots.containsKey(id) ? waxLots.get(id) : new JsonObject();
                products.add(id, StubServer.obj("product_title", StubServer.str(product, "product_name"),
                        "wax_lot", StubServer.str(lot, "wax_lot"),
                        "packaging_clean", lot.has("packaging_clean") ? StubServer.str(lot, "packaging_clean") : "1"));
            }
        }
        return products;
    }

    /** The wax lot of the org's last event of this kind that has one. */
    private static String previousWaxLot(StubServer s, String table, String org) {
        List<JsonObject> events = s.filter(table, "org_id", org);
        for (int i = events.size() - 1; i >= 0; i--) {
            if (!events.get(i).has("products")) continue;
            for (Map.Entry<String, JsonElement> p : events.get(i).getAsJsonObject("products").entrySet()) {
                String lot = StubServer.str(p.getValue().getAsJsonObject(), "wax_lot");
                if (!lot.isEmpty()) return lot;
            }
        }
        return "";
    }

    /** One HTML line per product: its pallets and units. Empty when the event has no pallets. */
    private static String palletSummary(StubServer s, JsonObject event) {
        Map<String, int[]> perProduct = new LinkedHashMap<>();
        for (JsonObject p : s.filter("pallets", "event_id", StubServer.str(event, "event_id"))) {
            int[] n = perProduct.computeIfAbsent(StubServer.str(p, "product_id"), k -> new int[2]);
            n[0]++;
            n[1] += (int) number(StubServer.str(p, "units"));
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, int[]> e : perProduct.entrySet()) {
            if (out.length() > 0) out.append("<br>");
            out.append("&bull; ").append(e.getValue()[0]).append(e.getValue()[0] == 1 ? " pallet" : " pallets")
                    .append(" of <b>").append(productName(s, e.getKey())).append("</b>, ")
                    .append(e.getValue()[1]).append(" units");
        }
        return out.toString();
    }

    // ---- pack inputs ----

    private static void registerInputs(final StubServer s) {
        // The inputs of a pack event, each with the lot it came from.
        s.route(PACK + "getPackingEventInputs", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject input : s.filter("pack_inputs", "event_id", r.get("packEventId", ""))) {
                if (StubServer.str(input, "org_id").equals(String.valueOf(r.orgId())) && source(s, input) != null) {
                    out.add(packInfo(s, source(s, input), input));
                }
            }
            return out;
        });

        // Lots earmarked for the pack event that are not among its inputs yet.
        s.route(PACK + "getEarmarkedInputs", r -> {
            String eventId = r.get("packEventId", "");
            JsonArray out = new JsonArray();
            for (JsonObject mark : s.filter("pack_earmarks", "pack_event_id", eventId)) {
                JsonObject lot = row(s, "harvest_inventory", "event_farm_node_inventory_id", StubServer.str(mark, "inventory_id"), String.valueOf(r.orgId()));
                if (lot == null || inputFrom(s, eventId, lot) != null) continue;
                JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(lot, "farm_node_id"));
                out.add(StubServer.obj("rfid_label", tagLabel(s, lot), "farm_node_name", node == null ? "" : StubServer.str(node, "farm_node_name"),
                        "event_id", (int) number(StubServer.str(lot, "event_id")), "inventory_id", (int) number(lotId(lot)),
                        "farm_node_id", (int) number(StubServer.str(lot, "farm_node_id")), "tracking_code", StubServer.str(lot, "tracking_code"),
                        "volume_amount_used", fmt(used(s, lot)), "volume_amount", StubServer.str(lot, "volume_amount"),
                        "volume_unit", unit(s, lot), "volume_available", available(s, lot)));
            }
            return out;
        });

        // The lots whose barcode or tracking code is the scanned code, and what packing took of them.
        s.route(PACK + "getPackInfoByLabel", r -> {
            String code = r.get("harvestCode", "").trim();
            JsonArray out = new JsonArray();
            if (code.isEmpty()) {
                out.add(StubServer.obj("status", "Unknown barcode type: " + code));
                return out;
            }
            for (JsonObject lot : s.filter("harvest_inventory", "org_id", String.valueOf(r.orgId()))) {
                if (!StubServer.str(lot, "barcode").equals(code) && !StubServer.str(lot, "tracking_code").equals(code)) continue;
                out.add(scanRow(s, packInfo(s, lot, null), "true", used(s, lot)));
                for (JsonObject input : s.filter("pack_inputs", "source_inventory_id", lotId(lot))) {
                    JsonObject info = packInfo(s, lot, input);
                    info.addProperty("event_type", "packing");
                    info.addProperty("event_id", StubServer.str(input, "event_id"));
                    info.addProperty("volume_amount", StubServer.str(input, "volume_amount"));
                    out.add(scanRow(s, info, "false", 0));
                }
            }
            return out;
        });

        s.route(PACK + "getPackInfoBySourceInventory", r -> {
            JsonObject lot = row(s, "harvest_inventory", "event_farm_node_inventory_id", r.get("sourceInventoryId", ""), String.valueOf(r.orgId()));
            if (lot == null) return StubServer.obj("status", "Inventory " + r.get("sourceInventoryId") + " was not found");
            return packInfo(s, lot, null);
        });

        s.route(PACK + "getPackInfoByInventory", r -> {
            JsonObject input = input(s, r.get("farmNodeInventoryId", ""), r.get("packEventId", ""), r.orgId());
            if (input == null) return StubServer.obj("status", "Pack input " + r.get("farmNodeInventoryId") + " was not found");
            return packInfo(s, source(s, input), input);
        });

        // farmNodeInventoryId is the source lot here. A lot on an RFID tag gets a Packing / Packed
        // line in the tag's history.
        s.route(PACK + "addPackInputBySourceInventory", r -> {
            String eventId = r.get("packEventId", "");
            if (event(s, "pack_events", eventId, r.orgId()) == null) return StubServer.obj("status", "Packing event " + eventId + " was not found");
            JsonObject lot = row(s, "harvest_inventory", "event_farm_node_inventory_id", r.get("farmNodeInventoryId", ""), String.valueOf(r.orgId()));
            if (lot == null) return StubServer.obj("status", "Inventory " + r.get("farmNodeInventoryId") + " was not found");
            double amount = number(r.get("packAmount", ""));
            String error = checkAmount(amount, available(s, lot), unit(s, lot));
            if (error != null) return StubServer.obj("status", error);
            int id = Math.max(s.nextId("harvest_inventory", "event_farm_node_inventory_id"), s.nextId("pack_inputs", "inventory_id"));
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            s.table("pack_inputs").add(StubServer.obj("inventory_id", String.valueOf(id), "org_id", String.valueOf(r.orgId()),
                    "event_id", eventId, "source_inventory_id", lotId(lot), "volume_amount", fmt(amount), "input_timestamp", now));
            if (!StubServer.str(lot, "org_rfidtag_id").isEmpty()) {
                s.table("rfidtag_history").add(StubServer.obj("org_rfidtag_id", StubServer.str(lot, "org_rfidtag_id"), "event_type", "Packing",
                        "rfid_state", "Packed", "event_id", eventId, "inventory_id", String.valueOf(id),
                        "tracking_code", StubServer.str(lot, "tracking_code"), "date_added", now, "date_updated", now));
            }
            return StubServer.obj("status", "ok", "event_farm_node_inventory_id", String.valueOf(id));
        });

        s.route(PACK + "updatePackInputByInventory", r -> {
            JsonObject input = input(s, r.get("farmNodeInventoryId", ""), r.get("packEventId", ""), r.orgId());
            if (input == null) return StubServer.obj("status", "Pack input " + r.get("farmNodeInventoryId") + " was not found");
            JsonObject lot = source(s, input);
            double amount = number(r.get("packAmount", ""));
            String error = checkAmount(amount, available(s, lot) + amount(StubServer.str(input, "volume_amount")), unit(s, lot));
            if (error != null) return StubServer.obj("status", error);
            input.addProperty("volume_amount", fmt(amount));
            return StubServer.obj("status", "ok");
        });

        // Packed: the org's pack inputs, newest first. Queued: lots earmarked for one of the org's
        // pack events and not input into it yet, in earmark order.
        s.route(PACK + "getPackingInputQueue", r -> {
            String org = String.valueOf(r.orgId());
            JsonArray packed = new JsonArray();
            List<JsonObject> inputs = s.filter("pack_inputs", "org_id", org);
            for (int i = inputs.size() - 1; i >= 0; i--) {
                if (source(s, inputs.get(i)) != null) packed.add(queueItem(s, inputs.get(i), source(s, inputs.get(i)), 0));
            }
            JsonArray queued = new JsonArray();
            for (JsonObject mark : s.filter("pack_earmarks", "org_id", org)) {
                String eventId = StubServer.str(mark, "pack_event_id");
                JsonObject lot = row(s, "harvest_inventory", "event_farm_node_inventory_id", StubServer.str(mark, "inventory_id"), org);
                if (lot != null && event(s, "pack_events", eventId, r.orgId()) != null && inputFrom(s, eventId, lot) == null) {
                    queued.add(queueItem(s, mark, lot, queued.size() + 1));
                }
            }
            return StubServer.obj("aPackedInventoryItems", packed, "aQueuedInventoryItems", queued);
        });
    }

    private static String checkAmount(double amount, double available, String unit) {
        if (Double.isNaN(amount) || amount <= 0) return "Please enter an amount greater than 0";
        if (amount > available) return "Only " + fmt(available) + " " + unit + " available";
        return null;
    }

    /** The PackReportData shape of a lot, or of a pack input taken from it. */
    private static JsonObject packInfo(StubServer s, JsonObject lot, JsonObject input) {
        JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(lot, "farm_node_id"));
        JsonObject harvest = s.find("harvest_events", "event_id", StubServer.str(lot, "event_id"));
        String date = harvest != null ? StubServer.str(harvest, "date")
                : new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date((long) amount(StubServer.str(lot, "date_added")) * 1000));
        return StubServer.obj("event_farm_node_inventory_id", input == null ? lotId(lot) : StubServer.str(input, "inventory_id"),
                "date", date, "event_id", StubServer.str(lot, "event_id"), "farm_node_id", StubServer.str(lot, "farm_node_id"),
                "variety", variety(s, node), "block", node == null ? "" : StubServer.str(node, "farm_node_name"), "units", unit(s, lot),
                "event_type", "harvest", "volume_amount", StubServer.str(lot, "volume_amount"),
                "volume_available", fmt(available(s, lot)), "tracking_code", StubServer.str(lot, "tracking_code"),
                "volume_used", fmt(used(s, lot)), "packed_amount", input == null ? "0" : StubServer.str(input, "volume_amount"), "status", "ok");
    }

    /** A getPackInfoByLabel row: volume_used is a number there. */
    private static JsonObject scanRow(StubServer s, JsonObject info, String selectable, double used) {
        info.addProperty("selectable", selectable);
        info.addProperty("volume_used", used);
        info.remove("packed_amount");
        return info;
    }

    /** A QueuedInventoryItem of a pack input, or of an earmark, and its lot. */
    private static JsonObject queueItem(StubServer s, JsonObject inv, JsonObject lot, int order) {
        JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(lot, "farm_node_id"));
        boolean input = inv.has("source_inventory_id");
        JsonObject item = StubServer.obj("event_farm_node_inventory_id", input ? StubServer.str(inv, "inventory_id") : lotId(lot),
                "source_inventory_id", lotId(lot), "source_event_id", StubServer.str(lot, "event_id"),
                "event_id", StubServer.str(inv, input ? "event_id" : "pack_event_id"), "farm_node_id", StubServer.str(lot, "farm_node_id"),
                "farm_node_name", node == null ? "" : StubServer.str(node, "farm_node_name"), "variety_name", variety(s, node),
                "org_rfidtag_id", StubServer.str(lot, "org_rfidtag_id"), "org_rfidtag_label", tagLabel(s, lot),
                "tracking_code", StubServer.str(lot, "tracking_code"), "scan_code", StubServer.str(lot, "barcode"),
                "volume_amount", StubServer.str(input ? inv : lot, "volume_amount"), "volume_unit_id", StubServer.str(lot, "volume_unit_id"),
                "volume_unit_label", unit(s, lot), "available", fmt(available(s, lot)),
                "input_timestamp", input ? StubServer.str(inv, "input_timestamp") : "", "harvest_timestamp", StubServer.str(lot, "date_added"),
                "location_name", label(s, "storage_areas", "storage_area_id", StubServer.str(lot, "location_id")),
                "aisle_name", label(s, "storage_aisles", "storage_aisle_id", StubServer.str(lot, "aisle_id")),
                "row_name", label(s, "storage_rows", "storage_row_id", StubServer.str(lot, "row_id")),
                "rack_name", label(s, "storage_racks", "storage_rack_id", StubServer.str(lot, "rack_id")));
        if (order > 0) item.addProperty("queue_order", String.valueOf(order));
        return item;
    }

    private static JsonObject input(StubServer s, String inventoryId, String eventId, int orgId) {
        JsonObject input = row(s, "pack_inputs", "inventory_id", inventoryId, String.valueOf(orgId));
        return input != null && StubServer.str(input, "event_id").equals(eventId) && source(s, input) != null ? input : null;
    }

    /** The lot a pack input was taken from. */
    private static JsonObject source(StubServer s, JsonObject input) {
        return s.find("harvest_inventory", "event_farm_node_inventory_id", StubServer.str(input, "source_inventory_id"));
    }

    /** The input of pack event eventId taken from lot, or null. */
    private static JsonObject inputFrom(StubServer s, String eventId, JsonObject lot) {
        for (JsonObject input : s.filter("pack_inputs", "source_inventory_id", lotId(lot))) {
            if (StubServer.str(input, "event_id").equals(eventId)) return input;
        }
        return null;
    }

    private static String lotId(JsonObject lot) {
        return StubServer.str(lot, "event_farm_node_inventory_id");
    }

    /** What the pack inputs have taken from a lot. */
    private static double used(StubServer s, JsonObject lot) {
        double used = 0;
        for (JsonObject input : s.filter("pack_inputs", "source_inventory_id", lotId(lot))) used += amount(StubServer.str(input, "volume_amount"));
        return used;
    }

    private static double available(StubServer s, JsonObject lot) {
        return amount(StubServer.str(lot, "volume_amount")) - used(s, lot);
    }

    private static String unit(StubServer s, JsonObject lot) {
        return s.label("units", "unit_id", StubServer.str(lot, "volume_unit_id"), "unit_label");
    }

    private static String tagLabel(StubServer s, JsonObject lot) {
        return s.label("org_rfidtags", "org_rfidtag_id", StubServer.str(lot, "org_rfidtag_id"), "org_rfidtag_label");
    }

    private static String variety(StubServer s, JsonObject node) {
        return node == null ? "" : s.label("varieties", "variety_id", StubServer.str(node, "variety_id"), "variety");
    }

    /** The "label" of a storage area / aisle / row / rack or label format. */
    private static String label(StubServer s, String table, String key, String id) {
        return s.label(table, key, id, "label");
    }

    // ---- pallets ----

    private static void registerPallets(final StubServer s) {
        // Each product of the event, followed by its pallets.
        StubServer.Handler outputs = r -> {
            String org = String.valueOf(r.orgId());
            String eventId = r.get("event_id", "");
            JsonObject event = event(s, "pack_events", eventId, r.orgId());
            if (event == null) event = event(s, "field_pack_events", eventId, r.orgId());
            List<String> productIds = new ArrayList<>();
            if (event != null && event.has("products")) productIds.addAll(event.getAsJsonObject("products").keySet());
            List<JsonObject> pallets = s.filter("pallets", "event_id", eventId);
            pallets.removeIf(p -> !StubServer.str(p, "org_id").equals(org));
            for (JsonObject p : pallets) {
                if (!productIds.contains(StubServer.str(p, "product_id"))) productIds.add(StubServer.str(p, "product_id"));
            }
            JsonArray out = new JsonArray();
            for (String productId : productIds) {
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject p : pallets) if (StubServer.str(p, "product_id").equals(productId)) own.add(p);
                out.add(StubServer.obj("type", "product", "product_id", productId, "title", "<b>" + productName(s, productId) + "</b>",
                        "subtitle", own.size() + (own.size() == 1 ? " pallet" : " pallets")));
                JsonObject product = s.find("products", "product_id", productId);
                for (JsonObject p : own) {
                    out.add(StubServer.obj("type", "pallet", "product_id", productId, "pallet_id", StubServer.str(p, "pallet_id"),
                            "title", "Pallet " + StubServer.str(p, "pallet_tag"), "subtitle", StubServer.str(p, "units") + " units",
                            "product_title", productName(s, productId), "pallet_tag", StubServer.str(p, "pallet_tag"),
                            "units", StubServer.str(p, "units"), "capacity", product == null ? "" : StubServer.str(product, "capacity")));
                }
            }
            return out;
        };
        s.route(PACK + "getPalletOutputList", outputs);
        s.route(FIELD_PACK + "getPalletOutputList", outputs);

        // The option lists, and the pallet when one is given (ids may be the text "null").
        s.route(PACK + "getPalletOutputForm", r -> {
            String org = String.valueOf(r.orgId());
            JsonObject form = StubServer.obj("label_formats", map(s, "label_formats", org, "label_format_id", "label"),
                    "suppliers", map(s, "suppliers", org, "supplier_contact_id", "supplier_name"),
                    "pallet_types", map(s, "pallet_types", org, "pallet_type_id", "pallet_type_name"),
                    "products", map(s, "products", org, "product_id", "product_name"));
            String[][] storage = {{"storage_areas", "storage_area_id"}, {"storage_aisles", "storage_aisle_id"},
                    {"storage_rows", "storage_row_id"}, {"storage_racks", "storage_rack_id"}};
            for (String[] kind : storage) form.add(kind[0], map(s, kind[0], org, kind[1], "label"));
            JsonObject pallet = row(s, "pallets", "pallet_id", r.get("pallet_id", ""), org);
            JsonObject product = row(s, "products", "product_id", pallet != null ? StubServer.str(pallet, "product_id") : r.get("product_id", ""), org);
            form.addProperty("default_units", product == null ? "" : StubServer.str(product, "default_units"));
            if (pallet != null) {
                JsonObject p = pallet.deepCopy();
                p.addProperty("added_timestamp", (long) number(StubServer.str(pallet, "added_timestamp")));
                form.add("pallet", p);
            }
            return form;
        });

        // Three callers: EditPalletForm (pallets / number_of_pallets and the whole form), the field
        // pack list (number_of_pallets, units 0) and CreatePalletForm (also location_id).
        s.route(PACK + "insertPallets", r -> {
            String org = String.valueOf(r.orgId());
            JsonObject product = row(s, "products", "product_id", r.get("product_id", ""), org);
            if (product == null) return StubServer.obj("exception", "Please choose a product");
            int count = r.getInt("number_of_pallets", r.getInt("pallets", 1));
            if (count < 1) return StubServer.obj("exception", "Please enter a number of pallets greater than 0");
            String eventId = r.get("event_id", "").equals("null") ? "" : r.get("event_id", "");
            JsonObject event = eventId.isEmpty() ? null : anyEvent(s, eventId, r.orgId());
            JsonArray ids = new JsonArray();
            for (int i = 0; i < count; i++) {
                String id = String.valueOf(s.nextId("pallets", "pallet_id"));
                JsonObject p = StubServer.obj("pallet_id", id, "org_id", org, "pallet_tag", String.format("P-%04d", Integer.parseInt(id)),
                        "scan_code", String.format("PL-%04d", Integer.parseInt(id)), "product_id", StubServer.str(product, "product_id"),
                        "event_id", eventId, "units", String.valueOf((int) Math.max(0, number(r.get("units", "0")))),
                        "added_timestamp", r.get("added_timestamp", String.valueOf(System.currentTimeMillis() / 1000)),
                        "location_id", r.get("location_id", ""));
                setPalletFields(p, r);
                if (StubServer.str(p, "pack_lot").isEmpty() && event != null) p.addProperty("pack_lot", StubServer.str(event, "pack_lot"));
                s.table("pallets").add(p);
                ids.add(id);
            }
            return StubServer.obj("status", "success", "pallet_ids", ids);
        });

        s.route(PACK + "updatePallet", r -> {
            JsonObject pallet = row(s, "pallets", "pallet_id", r.get("pallet_id", ""), String.valueOf(r.orgId()));
            if (pallet == null) return StubServer.obj("exception", "Pallet " + r.get("pallet_id") + " was not found");
            JsonObject product = row(s, "products", "product_id", r.get("product_id", ""), String.valueOf(r.orgId()));
            if (product != null) pallet.addProperty("product_id", StubServer.str(product, "product_id"));
            if (r.get("units") != null && number(r.get("units")) >= 0) pallet.addProperty("units", String.valueOf((int) number(r.get("units"))));
            if (r.get("added_timestamp") != null) pallet.addProperty("added_timestamp", r.get("added_timestamp"));
            setPalletFields(pallet, r);
            return StubServer.obj("status", "success");
        });

        s.route(PACK + "deletePallet", r -> {
            JsonObject pallet = row(s, "pallets", "pallet_id", r.get("pallet_id", ""), String.valueOf(r.orgId()));
            if (pallet == null) return StubServer.obj("status", "Pallet " + r.get("pallet_id") + " was not found");
            s.remove("pallets", "pallet_id", StubServer.str(pallet, "pallet_id"));
            s.remove("masters", "pallet_id", StubServer.str(pallet, "pallet_id"));
            return StubServer.obj("status", "success");
        });

        s.route(PACK + "getPalletTagAsImage", r -> {
            JsonObject pallet = row(s, "pallets", "pallet_id", r.get("pallet_id", ""), String.valueOf(r.orgId()));
            if (pallet == null) return StubServer.obj("exception", "Pallet " + r.get("pallet_id") + " was not found");
            return palletTag(s, pallet);
        });

        // Sends the pallet's tag to one of the org's cloud printers; print_jobs keeps it.
        s.route(PACK + "cloudPrintPalletTag", r -> {
            String org = String.valueOf(r.orgId());
            JsonObject printer = row(s, "printers", "printer_id", r.get("printer_id", ""), org);
            if (printer == null) return StubServer.obj("status", "error", "message", "Printer " + r.get("printer_id") + " was not found");
            if (!StubServer.str(printer, "connection_status").equals("ONLINE")) {
                return StubServer.obj("status", "error", "message", StubServer.str(printer, "display_name") + " is offline");
            }
            JsonObject pallet = row(s, "pallets", "pallet_id", r.get("pallet_id", ""), org);
            if (pallet == null) return StubServer.obj("status", "error", "message", "Pallet " + r.get("pallet_id") + " was not found");
            s.table("print_jobs").add(StubServer.obj("org_id", org, "printer_id", StubServer.str(printer, "printer_id"),
                    "document", "pallet_tag", "event_id", StubServer.str(pallet, "event_id"), "pallet_id", StubServer.str(pallet, "pallet_id"),
                    "pallet_tag", StubServer.str(pallet, "pallet_tag"), "label_id", StubServer.str(pallet, "label_id")));
            return StubServer.obj("status", "success");
        });
    }

    /** The pallet fields the forms send, where sent. */
    private static void setPalletFields(JsonObject pallet, StubServer.Req r) {
        for (String k : new String[]{"supplier_contact_id", "pallet_type_id", "label_id", "notes", "status_id", "pack_lot",
                "storage_area", "storage_aisle", "storage_row", "storage_rack"}) {
            if (r.get(k) != null) pallet.addProperty(k, r.get(k));
            else if (!pallet.has(k)) pallet.addProperty(k, "");
        }
    }

    /** A PNG label: the tag, product, units, lot and date, and bars drawn from the scan code. */
    private static byte[] palletTag(StubServer s, JsonObject pallet) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 240);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(3));
        g.drawRect(4, 4, 391, 231);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        g.drawString(StubServer.str(pallet, "pallet_tag"), 20, 46);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
        g.drawString(productName(s, StubServer.str(pallet, "product_id")), 20, 76);
        g.drawString(StubServer.str(pallet, "units") + " units   Lot " + StubServer.str(pallet, "pack_lot"), 20, 100);
        long added = (long) number(StubServer.str(pallet, "added_timestamp"));
        g.drawString(new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).format(new Date(added * 1000)), 20, 124);
        int x = 20;
        for (char ch : StubServer.str(pallet, "scan_code").toCharArray()) {
            for (int bit = 7; bit >= 0; bit--) {
                int w = ((ch >> bit) & 1) == 1 ? 3 : 1;
                g.fillRect(x, 140, w, 60);
                x += w + 2;
            }
        }
        g.drawString(StubServer.str(pallet, "scan_code"), 20, 222);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- field pack masters ----

    private static void registerMasters(final StubServer s) {
        // What ScanMasters needs offline: the event's blocks, the org's employees, products and
        // styles, and the masters already on the listed pallets.
        s.route(FIELD_PACK + "getScanningCaches", r -> {
            String org = String.valueOf(r.orgId());
            JsonObject event = event(s, "field_pack_events", r.get("eventId", ""), r.orgId());
            if (event == null || !event.has("selected_nodes") || event.getAsJsonArray("selected_nodes").size() == 0) return "[]";
            JsonArray nodes = new JsonArray();
            for (JsonElement id : event.getAsJsonArray("selected_nodes")) {
                JsonObject n = s.find("farm_nodes", "farm_node_id", id.getAsString());
                if (n != null) nodes.add(StubServer.obj("farm_node_id", (int) number(id.getAsString()),
                        "farm_node_name", StubServer.str(n, "farm_node_name"), "farm_node_type_id", StubServer.str(n, "farm_node_type_id")));
            }
            JsonArray staff = new JsonArray();
            for (JsonObject e : s.filter("employees", "org_id", org)) {
                staff.add(StubServer.obj("contact_id", e.get("contact_id"), "employee_number", StubServer.str(e, "employee_number"),
                        "first_name", StubServer.str(e, "first_name"), "last_name", StubServer.str(e, "last_name")));
            }
            JsonObject palletMasters = new JsonObject();
            JsonElement ids = r.json("aPalletIds");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    JsonArray masters = new JsonArray();
                    for (JsonObject m : s.filter("masters", "pallet_id", id.getAsString())) {
                        if (!StubServer.str(m, "org_id").equals(org)) continue;
                        JsonObject copy = StubServer.obj();
                        for (String k : new String[]{"scan_code", "contact_id", "org_id", "farm_node_id", "packed_timestamp", "event_id"}) {
                            copy.addProperty(k, StubServer.str(m, k));
                        }
                        masters.add(copy);
                    }
                    palletMasters.add(id.getAsString(), masters);
                }
            }
            return StubServer.obj("farm_nodes", nodes, "products", map(s, "products", org, "product_id", "product_name"),
                    "master_styles", map(s, "master_styles", org, "style_id", "style_name"), "employees", staff,
                    "aPalletMasters", palletMasters);
        });

        // Masters scanned offline, keyed by scan code in the reply.
        s.route(FIELD_PACK + "syncMasters", r -> {
            JsonObject out = new JsonObject();
            JsonElement in = r.json("aMasters");
            if (in == null || !in.isJsonArray()) return out;
            for (JsonElement e : in.getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                String code = StubServer.str(m, "scanCode");
                JsonObject pallet = row(s, "pallets", "pallet_id", StubServer.str(m, "palletId"), String.valueOf(r.orgId()));
                JsonObject existing = row(s, "masters", "scan_code", code, String.valueOf(r.orgId()));
                if (existing != null) {
                    JsonObject on = s.find("pallets", "pallet_id", StubServer.str(existing, "pallet_id"));
                    out.add(code, StubServer.obj("error", "Duplicate scan: " + code + " is already on pallet "
                            + (on == null ? StubServer.str(existing, "pallet_id") : StubServer.str(on, "pallet_tag"))));
                } else if (pallet == null) {
                    out.add(code, StubServer.obj("error", "Pallet " + StubServer.str(m, "palletId") + " was not found"));
                } else {
                    addMaster(s, pallet, code, StubServer.str(m, "eventId"), StubServer.str(m, "farmNodeId"),
                            StubServer.str(m, "contactId"), null, StubServer.str(m, "packedTimestamp"));
                    out.add(code, StubServer.obj("result", "success"));
                }
            }
            return out;
        });

        s.route(FIELD_PACK + "bulkSaveMasters", r -> {
            JsonObject pallet = row(s, "pallets", "pallet_id", r.get("palletId", ""), String.valueOf(r.orgId()));
            if (pallet == null) return StubServer.obj("error", "Pallet " + r.get("palletId") + " was not found");
            int count = r.getInt("numberOfMasters", 0);
            if (count < 1 || count > 500) return StubServer.obj("error", "The number of masters must be between 1 and 500");
            JsonObject product = row(s, "products", "product_id", r.get("productId", ""), String.valueOf(r.orgId()));
            if (product != null) pallet.addProperty("product_id", StubServer.str(product, "product_id"));
            String style = r.get("styleId", "");
            for (int i = 0; i < count; i++) {
                String code = "MT-" + StubServer.str(pallet, "pallet_tag") + "-" + s.nextId("masters", "master_id");
                addMaster(s, pallet, code, r.get("eventId", ""), r.get("farmNodeId", ""), r.get("contactId", "-1"),
                        style, r.get("packedTimestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            }
            return new JsonObject();
        });

        s.route(FIELD_PACK + "getViewPalletScreen", r -> {
            String org = String.valueOf(r.orgId());
            JsonObject pallet = row(s, "pallets", "pallet_id", r.get("pallet_id", ""), org);
            if (pallet == null) return StubServer.obj("exception", "Pallet " + r.get("pallet_id") + " was not found");
            JsonObject product = s.find("products", "product_id", StubServer.str(pallet, "product_id"));
            JsonArray masters = new JsonArray();
            for (JsonObject m : s.filter("masters", "pallet_id", StubServer.str(pallet, "pallet_id"))) {
                JsonObject contact = s.find("employees", "contact_id", StubServer.str(m, "contact_id"));
                JsonObject o = m.deepCopy();
                o.addProperty("product_name", productName(s, StubServer.str(m, "product_id")));
                o.addProperty("style_name", styleName(s, StubServer.str(m, "style_id")));
                o.addProperty("contact_name", contact == null ? "" : StubServer.str(contact, "first_name") + " " + StubServer.str(contact, "last_name"));
                masters.add(o);
            }
            return StubServer.obj("pallet", StubServer.obj("pallet_tag", StubServer.str(pallet, "pallet_tag"),
                    "product_title", productName(s, StubServer.str(pallet, "product_id")),
                    "style_title", product == null ? "" : styleName(s, StubServer.str(product, "style_id")),
                    "capacity", product == null ? "" : StubServer.str(product, "capacity")), "masters", masters);
        });
    }

    /** A master on pallet; its style is the given one, else its product's. */
    private static void addMaster(StubServer s, JsonObject pallet, String code, String eventId, String farmNodeId,
                                  String contactId, String styleId, String packed) {
        JsonObject product = s.find("products", "product_id", StubServer.str(pallet, "product_id"));
        s.table("masters").add(StubServer.obj("master_id", String.valueOf(s.nextId("masters", "master_id")),
                "org_id", StubServer.str(pallet, "org_id"), "pallet_id", StubServer.str(pallet, "pallet_id"),
                "event_id", eventId.isEmpty() ? StubServer.str(pallet, "event_id") : eventId, "scan_code", code,
                "farm_node_id", farmNodeId, "contact_id", contactId.equals("-1") ? "" : contactId,
                "product_id", StubServer.str(pallet, "product_id"),
                "style_id", styleId == null || styleId.isEmpty() ? (product == null ? "" : StubServer.str(product, "style_id")) : styleId,
                "packed_timestamp", packed, "added_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        pallet.addProperty("units", String.valueOf((int) number(StubServer.str(pallet, "units")) + 1));
    }

    // ---- shared helpers ----

    /** The org's rows of a table as a spinner map {id: label}. */
    private static JsonObject map(StubServer s, String table, String org, String idKey, String labelKey) {
        return StubServer.map(s.filter(table, "org_id", org), idKey, labelKey);
    }

    /** The org's employees as a spinner map {contact_id: "First Last"}. */
    private static JsonObject employees(StubServer s, String org) {
        JsonObject out = new JsonObject();
        for (JsonObject e : s.filter("employees", "org_id", org)) {
            out.addProperty(StubServer.str(e, "contact_id"), StubServer.str(e, "first_name") + " " + StubServer.str(e, "last_name"));
        }
        return out;
    }

    /** The row of table whose key is id, when it belongs to org. */
    private static JsonObject row(StubServer s, String table, String key, String id, String org) {
        JsonObject o = s.find(table, key, id);
        return o != null && StubServer.str(o, "org_id").equals(org) ? o : null;
    }

    private static JsonObject event(StubServer s, String table, String eventId, int orgId) {
        return row(s, table, "event_id", eventId, String.valueOf(orgId));
    }

    /** The org's event of any kind with this id. */
    private static JsonObject anyEvent(StubServer s, String eventId, int orgId) {
        for (String name : s.db.keySet()) {
            if (!name.endsWith("_events")) continue;
            JsonObject e = event(s, name, eventId, orgId);
            if (e != null) return e;
        }
        return null;
    }

    private static String productName(StubServer s, String productId) {
        JsonObject p = s.find("products", "product_id", productId);
        return p == null ? "" : StubServer.str(p, "product_name");
    }

    private static String styleName(StubServer s, String styleId) {
        JsonObject st = s.find("master_styles", "style_id", styleId);
        return st == null ? "" : StubServer.str(st, "style_name");
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** A stored amount; 0 when missing. */
    private static double amount(String v) {
        double n = number(v);
        return Double.isNaN(n) ? 0 : n;
    }

    /** 40.0 as "40", 12.5 as "12.5". */
    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
