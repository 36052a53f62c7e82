/*
 * Server stand-in, repacking and grower communication area: repacking events with their input and
 * output pallets, the organisation's shipping info (grower estimates), daily crop estimates and
 * transactions (consignment orders and sales with their line items).
 *
 * Tables:
 * - "repacking_events": {event_id, org_id, usr_id, event_timestamp (s), repacking_reason,
 *   repacking_location_id, comments, notes}. The app saves the date as "date"; it is kept and read
 *   back as "event_timestamp".
 * - "pallets" (shared with packing, warehouse and shipping): a repacking event's outputs are the
 *   pallets whose event_id is the event's; its inputs carry "repack_event_id" (and the status they
 *   had before, in "status_before_repack").
 * - "repack_reasons" {repack_reason_id, repack_reason}; the locations are harvest's "storage_areas".
 * - "grower_estimates" {grower_estimate_id, org_id, timestamp (s), pickup_info, delivery_info, notes}:
 *   the shipping info of a day.
 * - "grower_crop_estimates" {grower_crop_estimate_id, org_id, timestamp (s), crop_type_id, variety_id,
 *   weight, weight_unit_id, notes, enabled}; the weight units are harvest's "units" of unit_type
 *   "weight"; what lies in storage is read from harvest's "harvest_inventory".
 * - "transactions" {transaction_id, org_id, transaction_type_id, transaction_number, reference_number,
 *   supplier_contact_id, customer_contact_id, shipping_address_id, shipping_location_id,
 *   transaction_order_ts, transaction_ship_ts (s), notes, aLineItems: [{transaction_line_item_id,
 *   product_id, units, notes}]}; "transaction_types" {transaction_type_id, transaction_type_name}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Grower {

    static void register(final StubServer s) {
        registerRepacking(s);
        registerGrowerEstimates(s);
        registerTransactions(s);
    }

    // ---- repacking (/croptracker/repacking/action/...) ----

    private static void registerRepacking(final StubServer s) {
        final String base = "/croptracker/repacking/action/";

        // Newest first, 10 a page. The app's start counts its placeholder row, so the offset is start - 1.
        s.route(base + "getRepackingEvents", r -> {
            List<JsonObject> events = s.filter("repacking_events", "org_id", r.org());
            events.sort((a, b) -> {
                int byDate = Long.compare(num(b, "event_timestamp"), num(a, "event_timestamp"));
                return byDate != 0 ? byDate : Long.compare(num(b, "event_id"), num(a, "event_id"));
            });
            JsonArray out = new JsonArray();
            for (JsonObject e : StubServer.page(events, r, true)) {
                String id = StubServer.str(e, "event_id");
                out.add(StubServer.obj("event_id", id, "date", format("MMM d, yyyy", num(e, "event_timestamp")),
                        "summary", "<b>" + inputs(s, id).size() + "</b> in / " + outputs(s, id).size() + " out"));
            }
            return out;
        });

        s.route(base + "insertRepackingEvent", r -> {
            String id = String.valueOf(Core.nextEventId(s));
            JsonObject event = StubServer.obj("event_id", id, "org_id", r.org(), "usr_id", StubServer.str(r.session.user, "usr_id"),
                    "event_timestamp", StubServer.now(), "repacking_reason", "", "repacking_location_id", "",
                    "comments", "", "notes", "");
            storeRepackingEvent(event, StubServer.eventData(r));
            s.table("repacking_events").add(event);
            return StubServer.obj("status", "success", "event_id", id);
        });

        s.route(base + "updateRepackingEvent", r -> {
            JsonObject data = StubServer.eventData(r);
            JsonObject event = repackingEvent(s, r, StubServer.str(data, "event_id"));
            if (event == null) return StubServer.obj("status", "Repacking event " + StubServer.str(data, "event_id") + " was not found");
            storeRepackingEvent(event, data);
            return StubServer.obj("status", "success");
        });

        s.route(base + "getRepackingEventForm", r -> {
            JsonObject reasons = new JsonObject();
            for (JsonElement e : s.table("repack_reasons")) {
                reasons.addProperty(StubServer.str(e.getAsJsonObject(), "repack_reason_id"), StubServer.str(e.getAsJsonObject(), "repack_reason"));
            }
            JsonObject locations = new JsonObject();
            for (JsonObject l : s.filter("storage_areas", "org_id", r.org())) {
                locations.addProperty(StubServer.str(l, "storage_area_id"), StubServer.str(l, "label"));
            }
            String eventId = r.get("event_id", "");
            JsonObject form = StubServer.obj("repack_reasons", reasons, "locations", locations, "available_pallets", available(s, r, eventId));
            JsonObject event = repackingEvent(s, r, eventId);
            if (event != null) {
                JsonObject out = event.deepCopy();
                out.add("input_pallets", Shipping.palletRows(s, inputs(s, eventId), true));
                out.add("output_pallets", Shipping.palletRows(s, outputs(s, eventId), true));
                form.add("event", out);
            }
            return form;
        });

        // Each listed pallet that is still available becomes an input (consumed by the repack).
        s.route(base + "inputPallets", r -> {
            String eventId = r.get("event_id", "");
            if (repackingEvent(s, r, eventId) == null) return StubServer.obj("exception", "Repacking event " + eventId + " was not found");
            JsonObject available = available(s, r, eventId);
            JsonElement in = r.json("palletsToInput");
            if (in != null && in.isJsonArray()) {
                for (JsonElement e : in.getAsJsonArray()) {
                    String palletId = StubServer.str(e.getAsJsonObject(), "pallet_id");
                    JsonObject pallet = s.find("pallets", "pallet_id", palletId);
                    if (pallet == null || !available.has(StubServer.str(pallet, "scan_code"))) continue;
                    pallet.addProperty("repack_event_id", eventId);
                    pallet.addProperty("status_before_repack", StubServer.str(pallet, "status"));
                    pallet.addProperty("status", "Repacked");
                }
            }
            return StubServer.obj("input_pallets", Shipping.palletRows(s, inputs(s, eventId), true), "available_pallets", available(s, r, eventId));
        });

        s.route(base + "unrepackPallet", r -> {
            String eventId = r.get("event_id", "");
            JsonObject pallet = s.find("pallets", "pallet_id", r.get("pallet_id", ""));
            if (pallet == null || !StubServer.str(pallet, "repack_event_id").equals(eventId) || repackingEvent(s, r, eventId) == null) {
                return StubServer.obj("status", "Pallet " + r.get("pallet_id", "") + " is not an input of this event");
            }
            release(pallet);
            return StubServer.obj("status", "success", "available_pallets", available(s, r, eventId));
        });

        s.route(base + "deletePallet", r -> {
            String eventId = r.get("event_id", "");
            String palletId = r.get("pallet_id", "");
            JsonObject pallet = s.find("pallets", "pallet_id", palletId);
            if (pallet == null || !StubServer.str(pallet, "event_id").equals(eventId) || repackingEvent(s, r, eventId) == null) {
                return StubServer.obj("status", "Pallet " + palletId + " is not an output of this event");
            }
            s.remove("pallets", "pallet_id", palletId);
            return StubServer.obj("status", "success", "output_pallets", Shipping.palletRows(s, outputs(s, eventId), true));
        });

        s.route(base + "getOutputPallets", r -> Shipping.palletRows(s, outputs(s, r.get("event_id", "")), true));
    }

    private static void storeRepackingEvent(JsonObject event, JsonObject data) {
        if (data.has("date")) event.addProperty("event_timestamp", data.get("date").getAsLong());
        for (String k : new String[]{"repacking_reason", "repacking_location_id", "comments", "notes"}) {
            if (data.has(k)) event.addProperty(k, StubServer.str(data, k));
        }
    }

    private static JsonObject repackingEvent(StubServer s, StubServer.Req r, String eventId) {
        JsonObject event = s.find("repacking_events", "event_id", eventId);
        return event != null && StubServer.str(event, "org_id").equals(r.org()) ? event : null;
    }

    private static List<JsonObject> inputs(StubServer s, String eventId) {
        return s.filter("pallets", "repack_event_id", eventId);
    }

    private static List<JsonObject> outputs(StubServer s, String eventId) {
        return s.filter("pallets", "event_id", eventId);
    }

    /** Gives a consumed pallet back its former status. */
    private static void release(JsonObject pallet) {
        pallet.addProperty("status", StubServer.str(pallet, "status_before_repack"));
        pallet.remove("repack_event_id");
        pallet.remove("status_before_repack");
    }

    /**
     * The org's pallets that can go into the event, keyed by scan code: not shipped or merged away,
     * not on a shipping event's truck or on an incoming truck, not an input of a repacking event (one
     * deleted since frees its inputs), not an output of this one.
     */
    private static JsonObject available(StubServer s, StubServer.Req r, String eventId) {
        JsonObject out = new JsonObject();
        for (JsonObject p : s.filter("pallets", "org_id", r.org())) {
            String repackEventId = StubServer.str(p, "repack_event_id");
            if (!repackEventId.isEmpty() && s.find("repacking_events", "event_id", repackEventId) == null) release(p);
            String status = StubServer.str(p, "status");
            boolean onTruck = s.find("shipping_events", "event_id", StubServer.str(p, "shipping_event_id")) != null
                    || (!StubServer.str(p, "received").equals("1") && s.find("receiving_events", "event_id", StubServer.str(p, "receiving_event_id")) != null);
            if (!StubServer.str(p, "repack_event_id").isEmpty() || StubServer.str(p, "event_id").equals(eventId) || onTruck
                    || status.equalsIgnoreCase("Shipped") || status.equalsIgnoreCase("Merged") || StubServer.str(p, "scan_code").isEmpty()) {
                continue;
            }
            out.add(StubServer.str(p, "scan_code"), Shipping.palletRow(s, p, false));
        }
        return out;
    }

    // ---- grower estimates (/croptracker/growerestimate/action/...) ----

    private static void registerGrowerEstimates(final StubServer s) {
        final String base = "/croptracker/growerestimate/action/";

        // Today's shipping info, or an empty body when there is none yet.
        s.route(base + "getOrgGrowerEstimate", r -> {
            for (JsonObject e : s.filter("grower_estimates", "org_id", r.org())) {
                if (day(num(e, "timestamp")).equals(LocalDate.now())) {
                    return StubServer.obj("grower_estimate_id", StubServer.str(e, "grower_estimate_id"), "pickup_info", StubServer.str(e, "pickup_info"),
                            "delivery_info", StubServer.str(e, "delivery_info"), "notes", StubServer.str(e, "notes"));
                }
            }
            return "";
        });

        s.route(base + "insertGrowerEstimate", r -> {
            JsonObject e = StubServer.obj("grower_estimate_id", String.valueOf(s.nextId("grower_estimates", "grower_estimate_id")),
                    "org_id", r.org(), "timestamp", StubServer.now());
            storeFields(e, r, "pickup_info", "delivery_info", "notes");
            s.table("grower_estimates").add(e);
            return StubServer.obj("status", "success");
        });

        s.route(base + "updateGrowerEstimate", r -> {
            JsonObject e = s.findInOrg("grower_estimates", "grower_estimate_id", r.get("grower_estimate_id", ""), r.org());
            if (e == null) return StubServer.obj("status", "Shipping info " + r.get("grower_estimate_id", "") + " was not found");
            storeFields(e, r, "pickup_info", "delivery_info", "notes");
            return StubServer.obj("status", "success");
        });

        // The plainest list: the org's enabled crop estimates whose timestamp falls on the given day.
        s.route(base + "getGrowerCropEstimates", r -> {
            LocalDate day = day(Long.parseLong(r.get("timestamp", String.valueOf(StubServer.now())).trim()));
            JsonArray out = new JsonArray();
            for (JsonObject e : s.filter("grower_crop_estimates", "org_id", r.org())) {
                if (!day(num(e, "timestamp")).equals(day) || !StubServer.str(e, "enabled").equals("1")) continue;
                JsonObject o = e.deepCopy();
                o.addProperty("crop", lookup(s.find("crop_types", "crop_type_id", StubServer.str(e, "crop_type_id")), "crop_type_label"));
                o.addProperty("variety", lookup(s.find("varieties", "variety_id", StubServer.str(e, "variety_id")), "variety"));
                o.addProperty("weightUnits", lookup(s.find("units", "unit_id", StubServer.str(e, "weight_unit_id")), "unit_label"));
                out.add(o);
            }
            return out;
        });

        s.route(base + "getGrowerCropEstimateScreen", r -> {
            JsonObject crops = new JsonObject();
            JsonObject varietiesByCrop = new JsonObject();
            for (JsonElement c : s.table("crop_types")) {
                String cropId = StubServer.str(c.getAsJsonObject(), "crop_type_id");
                crops.addProperty(cropId, StubServer.str(c.getAsJsonObject(), "crop_type_label"));
                JsonObject varieties = new JsonObject();
                for (JsonObject v : s.filter("varieties", "crop_type_id", cropId)) {
                    varieties.add(StubServer.str(v, "variety_id"), StubServer.obj("variety_id", StubServer.str(v, "variety_id"), "variety_name", StubServer.str(v, "variety")));
                }
                if (varieties.size() > 0) varietiesByCrop.add(cropId, varieties);
            }
            JsonObject units = new JsonObject();
            for (JsonObject u : s.filter("units", "unit_type", "weight")) {
                units.addProperty(StubServer.str(u, "unit_id"), StubServer.str(u, "unit_label"));
            }
            JsonObject screen = StubServer.obj("aCrops", crops, "aVarietiesByCrop", varietiesByCrop, "weightUnits", units);
            JsonObject e = s.findInOrg("grower_crop_estimates", "grower_crop_estimate_id", r.get("grower_crop_estimate_id", ""), r.org());
            if (e != null) {
                screen.add("cropEstimate", StubServer.obj("crop_type_id", StubServer.str(e, "crop_type_id"), "variety_id", StubServer.str(e, "variety_id"),
                        "weight", StubServer.str(e, "weight"), "weight_unit_id", StubServer.str(e, "weight_unit_id"), "notes", StubServer.str(e, "notes")));
            }
            return screen;
        });

        s.route(base + "insertGrowerCropEstimate", r -> {
            JsonObject e = StubServer.obj("grower_crop_estimate_id", String.valueOf(s.nextId("grower_crop_estimates", "grower_crop_estimate_id")),
                    "org_id", r.org(), "enabled", "1");
            storeCropEstimate(e, r);
            s.table("grower_crop_estimates").add(e);
            return StubServer.obj("status", "success");
        });

        s.route(base + "updateGrowerCropEstimate", r -> {
            JsonObject e = s.findInOrg("grower_crop_estimates", "grower_crop_estimate_id", r.get("grower_crop_estimate_id", ""), r.org());
            if (e == null) return StubServer.obj("status", "Crop estimate " + r.get("grower_crop_estimate_id", "") + " was not found");
            storeCropEstimate(e, r);
            return StubServer.obj("status", "success");
        });

        // What lies in storage of a crop (of one variety when one is given): the harvested lots put
        // in a storage area, summed in the unit of the first one found; "0" when none is found.
        s.route(base + "getWeightInStorageByCrop", r -> {
            String cropId = r.get("crop_type_id", "");
            String varietyId = r.get("variety_id", "");
            double weight = 0;
            String unitId = null;
            for (JsonObject lot : s.filter("harvest_inventory", "org_id", r.org())) {
                JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(lot, "farm_node_id"));
                if (node == null || StubServer.str(lot, "location_id").isEmpty() || !StubServer.str(node, "crop_type_id").equals(cropId)
                        || (!varietyId.isEmpty() && !StubServer.str(node, "variety_id").equals(varietyId))) continue;
                if (unitId == null) unitId = StubServer.str(lot, "volume_unit_id");
                String amount = StubServer.str(lot, "volume_amount").trim();
                if (unitId.equals(StubServer.str(lot, "volume_unit_id")) && !amount.isEmpty()) weight += Double.parseDouble(amount);
            }
            String weightText = weight == Math.rint(weight) ? String.valueOf((long) weight) : String.valueOf(weight);
            return StubServer.obj("crop_label", lookup(s.find("crop_types", "crop_type_id", cropId), "crop_type_label"),
                    "variety_label", lookup(s.find("varieties", "variety_id", varietyId), "variety"), "weight", weightText,
                    "unit_label", lookup(s.find("units", "unit_id", unitId == null ? "" : unitId), "unit_label"));
        });
    }

    private static void storeCropEstimate(JsonObject e, StubServer.Req r) {
        e.addProperty("timestamp", Long.parseLong(r.get("timestamp", String.valueOf(StubServer.now())).trim()));
        storeFields(e, r, "crop_type_id", "variety_id", "weight", "weight_unit_id", "notes");
    }

    // ---- transactions (/croptracker/transaction/action/...) ----

    private static void registerTransactions(final StubServer s) {
        final String base = "/croptracker/transaction/action/";

        s.route(base + "getTransactions", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s.filter("transactions", "org_id", r.org())) {
                String typeId = StubServer.str(t, "transaction_type_id");
                String number = StubServer.str(t, "transaction_number");
                out.add(StubServer.obj("transaction_id", StubServer.str(t, "transaction_id"), "transaction_type_id", typeId,
                        "display", number.isEmpty() ? "Transaction " + StubServer.str(t, "transaction_id") : number,
                        "transaction_type_name", lookup(s.find("transaction_types", "transaction_type_id", typeId), "transaction_type_name"),
                        "contact_name", contactName(s, t)));
            }
            return out;
        });

        s.route(base + "getTransactionTypeNames", r -> {
            JsonObject out = new JsonObject();
            for (JsonElement e : s.table("transaction_types")) {
                out.addProperty(StubServer.str(e.getAsJsonObject(), "transaction_type_id"), StubServer.str(e.getAsJsonObject(), "transaction_type_name"));
            }
            return out;
        });

        s.route(base + "deleteTransaction", r -> {
            String id = r.get("transaction_id", "");
            if (s.findInOrg("transactions", "transaction_id", id, r.org()) == null) return StubServer.obj("status", "Transaction " + id + " was not found");
            s.remove("transactions", "transaction_id", id);
            return StubServer.obj("status", "success");
        });

        // A transaction_id of "null" or "" (or an unknown one) gives the lists of a new transaction.
        s.route(base + "getTransaction", r -> {
            JsonObject out = StubServer.obj("aProducts", names(s, "products", "product_id", r),
                    "aSuppliers", names(s, "suppliers", "supplier_contact_id", r), "aCustomers", names(s, "customers", "contact_id", r),
                    "aShippingAddresses", names(s, "shipping_addresses", "address_id", r), "aShippingLocations", names(s, "locations", "location_id", r));
            JsonObject t = s.findInOrg("transactions", "transaction_id", r.get("transaction_id", ""), r.org());
            if (t != null) {
                JsonObject o = t.deepCopy();
                o.remove("org_id");
                out.add("transaction", o);
            }
            return out;
        });

        s.route(base + "insertTransaction", r -> {
            JsonObject t = StubServer.obj("transaction_id", String.valueOf(s.nextId("transactions", "transaction_id")), "org_id", r.org(),
                    "aLineItems", new JsonArray());
            s.table("transactions").add(t);
            storeTransaction(s, t, r);
            return StubServer.obj("status", "success");
        });

        s.route(base + "updateTransaction", r -> {
            JsonObject t = s.findInOrg("transactions", "transaction_id", r.get("transaction_id", ""), r.org());
            if (t == null) return StubServer.obj("status", "Transaction " + r.get("transaction_id", "") + " was not found");
            storeTransaction(s, t, r);
            return StubServer.obj("status", "success");
        });

        s.route(base + "deleteTransactionLineItem", r -> {
            String id = r.get("line_item_id", "");
            for (JsonObject t : s.filter("transactions", "org_id", r.org())) {
                JsonArray items = t.getAsJsonArray("aLineItems");
                for (int i = 0; i < items.size(); i++) {
                    if (StubServer.str(items.get(i).getAsJsonObject(), "transaction_line_item_id").equals(id)) {
                        items.remove(i);
                        return StubServer.obj("status", "success");
                    }
                }
            }
            return StubServer.obj("status", "Line item " + id + " was not found");
        });
    }

    /** Stores the form's fields; line items with an id update that item, the others are added. */
    private static void storeTransaction(StubServer s, JsonObject t, StubServer.Req r) {
        storeFields(t, r, "transaction_type_id", "transaction_number", "reference_number", "supplier_contact_id", "customer_contact_id",
                "shipping_address_id", "shipping_location_id", "notes");
        for (String k : new String[]{"transaction_order_ts", "transaction_ship_ts"}) {
            if (r.get(k) != null) t.addProperty(k, Long.parseLong(r.get(k).trim()));
        }
        JsonElement in = r.json("aLineItems");
        if (in == null || !in.isJsonArray()) return;
        JsonArray items = t.getAsJsonArray("aLineItems");
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject item = null;
            for (JsonElement old : items) {
                String id = StubServer.str(old.getAsJsonObject(), "transaction_line_item_id");
                if (!id.isEmpty() && id.equals(StubServer.str(sent, "transaction_line_item_id"))) item = old.getAsJsonObject();
            }
            if (item == null) {
                item = StubServer.obj("transaction_line_item_id", String.valueOf(nextLineItemId(s)));
                items.add(item);
            }
            for (String k : new String[]{"product_id", "units", "notes"}) item.addProperty(k, StubServer.str(sent, k));
        }
    }

    private static int nextLineItemId(StubServer s) {
        int next = 1;
        for (JsonElement t : s.table("transactions")) {
            for (JsonElement i : t.getAsJsonObject().getAsJsonArray("aLineItems")) {
                next = Math.max(next, (int) num(i.getAsJsonObject(), "transaction_line_item_id") + 1);
            }
        }
        return next;
    }

    /** The supplier of a purchase or consignment order, the customer of the other types. */
    private static String contactName(StubServer s, JsonObject t) {
        String typeId = StubServer.str(t, "transaction_type_id");
        boolean bySupplier = typeId.equals("2") || typeId.equals("3");
        return bySupplier ? label(s.find("suppliers", "supplier_contact_id", StubServer.str(t, "supplier_contact_id")))
                : label(s.find("customers", "contact_id", StubServer.str(t, "customer_contact_id")));
    }

    /** {id: name} of a table's rows of the org (rows without org_id are everyone's). */
    private static JsonObject names(StubServer s, String table, String idKey, StubServer.Req r) {
        JsonObject out = new JsonObject();
        for (JsonElement e : s.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("org_id") && !StubServer.str(row, "org_id").equals(r.org())) continue;
            out.addProperty(StubServer.str(row, idKey), label(row));
        }
        return out;
    }

    /** A row's display name: its first *_name key. */
    private static String label(JsonObject row) {
        if (row == null) return "";
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getKey().endsWith("_name")) return e.getValue().getAsString();
        }
        return "";
    }

    // ---- helpers ----

    private static void storeFields(JsonObject row, StubServer.Req r, String... keys) {
        for (String k : keys) {
            if (r.get(k) != null) row.addProperty(k, r.get(k));
        }
    }

    /** A field of a row that may be missing (then ""). */
    private static String lookup(JsonObject row, String key) {
        return row == null ? "" : StubServer.str(row, key);
    }

    private static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(StubServer.str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }
}
