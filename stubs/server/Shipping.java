/*
 * Server stand-in, shipping and receiving area: shipping events (load pallets on a truck, ship,
 * cancel), receiving events (unload the pallets of an incoming truck), the transactions linked to
 * them with their loaded/unloaded progress, and the RFID shipping/receiving screens.
 *
 * Tables:
 * - "shipping_events": {event_id, org_id, reference_number, event_timestamp (s), shipped_ts ("" when
 *   not shipped, else s), responsible_person_contact_id, carrier_contact_id, truck_id, trailer_id,
 *   shipping_location_id, loading_bay_location_id, customer_contact_id, customer_address_id, notes,
 *   comments, inspection_passed, vehicle_covered, corrective_action, problem, action_taken,
 *   transaction_ids: [transaction_id, ...] in drop order}. The app saves the date as "date"; it is
 *   kept and read back as "event_timestamp".
 * - "receiving_events": {event_id, org_id, reference_number, event_timestamp (s), supplier_contact_id,
 *   receiving_location_id, transaction_ids: [...]}.
 * - "pallets" (shared with packing, warehouse and repacking): shipping adds shipping_event_id (the
 *   truck it is loaded on; a deleted event frees it), receiving_event_id + received ("1" once
 *   unloaded) for the pallets of an incoming truck, epc (the pallet's RFID tag), transaction_id, and
 *   keeps the status text in "status" (Loaded, Shipped, In Transit, Received, In Storage).
 * - "transactions" (shared with grower communication): {transaction_id, org_id, transaction_type_id,
 *   transaction_number, reference_number, supplier_contact_id, customer_contact_id,
 *   shipping_address_id, shipping_location_id, transaction_order_ts, transaction_ship_ts (s), notes,
 *   aLineItems: [{transaction_line_item_id, product_id, units, notes}]}; "transaction_types"
 *   {transaction_type_id, transaction_type_name}.
 * - Names: "products", "customers" and "carriers" (contact_id), "suppliers" (supplier_contact_id),
 *   "trucks", "trailers", "locations" (location_id; location_type "loading_bay" for the loading
 *   bays), "shipping_addresses" (address_id), "employees" (the responsible people). A row's name is
 *   its first *_name key.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Shipping {

    static void register(final StubServer s) {
        registerShipping(s);
        registerReceiving(s);
    }

    // ---- shipping (/croptracker/shipping/action/...) ----

    private static void registerShipping(final StubServer s) {
        final String base = "/croptracker/shipping/action/";

        // Newest first, 10 a page. The app's start counts its placeholder row, so the offset is start - 1.
        s.route(base + "getShippingEvents", r -> {
            boolean hideShipped = r.get("hideShippedEvents", "false").equals("true");
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject e : newestFirst(s.filter("shipping_events", "org_id", r.org()))) {
                if (!hideShipped || !isShipped(e)) events.add(e);
            }
            JsonArray out = new JsonArray();
            for (JsonObject e : StubServer.page(events, r, true)) {
                String summary = "&bull; " + count(onTruck(s, e).size(), "pallet") + " loaded";
                String customer = name(s, "customers", "contact_id", StubServer.str(e, "customer_contact_id"));
                if (!customer.isEmpty()) summary += "<br>&bull; Customer: " + customer;
                out.add(StubServer.obj("event_id", StubServer.str(e, "event_id"), "date", format("dd-MMM-yyyy HH:mm", num(e, "event_timestamp")),
                        "croptracker_event_shipping_shipped_ts", isShipped(e) ? StubServer.str(e, "shipped_ts") : "0",
                        "summary", summary, "reference_number", StubServer.str(e, "reference_number")));
            }
            return out;
        });

        s.route(base + "insertShippingEvent", r -> {
            String id = String.valueOf(Core.nextEventId(s));
            JsonObject event = StubServer.obj("event_id", id, "org_id", r.org(), "reference_number",
                    String.valueOf(Math.max(1001, s.nextId("shipping_events", "reference_number"))),
                    "event_timestamp", StubServer.now(), "shipped_ts", "", "transaction_ids", new JsonArray());
            s.table("shipping_events").add(event);
            storeShippingEvent(s, r, event, StubServer.eventData(r));
            return StubServer.obj("status", "success", "event_id", id);
        });

        s.route(base + "updateShippingEvent", r -> {
            JsonObject data = StubServer.eventData(r);
            JsonObject event = s.findInOrg("shipping_events", "event_id", StubServer.str(data, "event_id"), r.org());
            if (event == null) return StubServer.obj("status", "Shipping event " + StubServer.str(data, "event_id") + " was not found");
            storeShippingEvent(s, r, event, data);
            return StubServer.obj("status", "success");
        });

        s.route(base + "getShippingEventForm", r -> {
            JsonObject event = s.findInOrg("shipping_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return "[]";
            JsonObject loadingBays = new JsonObject();
            for (JsonObject l : s.filter("locations", "org_id", r.org())) {
                if (StubServer.str(l, "location_type").equals("loading_bay")) loadingBays.addProperty(StubServer.str(l, "location_id"), label(l));
            }
            JsonObject people = new JsonObject();
            for (JsonObject e : s.filter("employees", "org_id", r.org())) {
                people.addProperty(StubServer.str(e, "contact_id"), StubServer.str(e, "first_name") + " " + StubServer.str(e, "last_name"));
            }
            JsonObject out = event.deepCopy();
            out.remove("org_id");
            out.remove("transaction_ids");
            if (!isShipped(event)) out.remove("shipped_ts");
            out.add("loaded_pallets", palletRows(s, onTruck(s, event), true));
            out.add("event_transactions_detailed", eventTransactions(s, event));
            return StubServer.obj("responsible_people", people, "carriers", names(s, r, "carriers", "contact_id"),
                    "trucks", names(s, r, "trucks", "truck_id"), "trailers", names(s, r, "trailers", "trailer_id"),
                    "locations", names(s, r, "locations", "location_id"), "loading_bays", loadingBays,
                    "customers", names(s, r, "customers", "contact_id"), "destinations", names(s, r, "shipping_addresses", "address_id"),
                    "event", out, "pallets", availableToShip(s, r));
        });

        s.route(base + "loadPallets", r -> {
            JsonObject event = s.findInOrg("shipping_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Shipping event " + r.get("event_id", "") + " was not found");
            JsonElement sent = r.json("palletsToLoad");
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement e : sent.getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject pallet = s.findInOrg("pallets", "pallet_id", StubServer.str(p, "pallet_id"), r.org());
                    if (pallet != null && !isShippedPallet(pallet)) {
                        load(s, event, pallet, StubServer.str(p, "transaction_id"), StubServer.str(p, "unset").equals("true"));
                    }
                }
            }
            return loadReply(s, r, event);
        });

        // A code not among the available pallets: any pallet of the org with that scan code that
        // has not left on a truck (e.g. one loaded on another event) is moved onto this one.
        s.route(base + "loadUnknownPallet", r -> {
            JsonObject event = s.findInOrg("shipping_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("error", "Shipping event " + r.get("event_id", "") + " was not found");
            String scanCode = r.get("scan_code", "");
            JsonObject pallet = s.findInOrg("pallets", "scan_code", scanCode, r.org());
            if (pallet == null) return StubServer.obj("error", "No pallet has the tag " + scanCode);
            if (isShippedPallet(pallet)) return StubServer.obj("error", "Pallet " + StubServer.str(pallet, "pallet_tag") + " has already been shipped");
            if (onIncomingTruck(s, pallet)) return StubServer.obj("error", "Pallet " + StubServer.str(pallet, "pallet_tag") + " has not been received yet");
            load(s, event, pallet, r.get("transaction_id", ""), r.get("unset", "").equals("true"));
            return loadReply(s, r, event);
        });

        s.route(base + "unloadPallet", r -> {
            String eventId = r.get("event_id", "");
            JsonObject pallet = s.findInOrg("pallets", "pallet_id", r.get("pallet_id", ""), r.org());
            if (pallet != null && StubServer.str(pallet, "shipping_event_id").equals(eventId) && !isShippedPallet(pallet)) {
                pallet.addProperty("shipping_event_id", "");
                pallet.addProperty("status", "In Storage");
            }
            return StubServer.obj("detailed_transaction", detailedTransaction(s, r, r.get("transaction_id", ""), eventId, false),
                    "pallets_by_scan_code", availableToShip(s, r));
        });

        s.route(base + "getTransactionDetails", r -> detailedTransaction(s, r, r.get("transaction_id", ""), r.get("event_id"), false));

        // Warnings (unless ignored): nothing loaded, pallets without a transaction, line items
        // loaded short.
        s.route(base + "shipShippingEvent", r -> {
            JsonObject event = s.findInOrg("shipping_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Shipping event " + r.get("event_id", "") + " was not found");
            List<JsonObject> pallets = onTruck(s, event);
            if (!r.get("ignoreWarnings", "false").equals("true")) {
                JsonArray warnings = new JsonArray();
                if (pallets.isEmpty()) warnings.add("No pallets are loaded on this truck.");
                int unlinked = 0;
                for (JsonObject p : pallets) if (transaction(s, r, StubServer.str(p, "transaction_id")) == null) unlinked++;
                if (unlinked > 0) warnings.add(count(unlinked, "pallet") + " not linked to a transaction.");
                for (JsonElement id : event.getAsJsonArray("transaction_ids")) {
                    JsonObject t = detailedTransaction(s, r, id.getAsString(), StubServer.str(event, "event_id"), false);
                    if (!t.has("line_items")) continue;
                    for (JsonElement li : t.getAsJsonArray("line_items")) {
                        JsonObject item = li.getAsJsonObject();
                        if (number(StubServer.str(item, "progress")) < number(StubServer.str(item, "total"))) {
                            warnings.add(StubServer.str(t, "card_display") + ": " + StubServer.str(item, "product_name") + " loaded "
                                    + StubServer.str(item, "progress") + " of " + StubServer.str(item, "total") + ".");
                        }
                    }
                }
                if (warnings.size() > 0) return StubServer.obj("warnings", warnings);
            }
            event.addProperty("shipped_ts", String.valueOf(StubServer.now()));
            for (JsonObject p : pallets) p.addProperty("status", "Shipped");
            return StubServer.obj("status", "success");
        });

        s.route(base + "cancelShippingEvent", r -> {
            JsonObject event = s.findInOrg("shipping_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Shipping event " + r.get("event_id", "") + " was not found");
            event.addProperty("shipped_ts", "");
            for (JsonObject p : onTruck(s, event)) p.addProperty("status", "Loaded");
            return StubServer.obj("status", "success");
        });

        s.route(base + "getRFIDShippingScreen", r -> {
            JsonObject event = s.findInOrg("shipping_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Shipping event " + r.get("event_id", "") + " was not found");
            return StubServer.obj("event", StubServer.obj("reference_number", StubServer.str(event, "reference_number"),
                    "customer", name(s, "customers", "contact_id", StubServer.str(event, "customer_contact_id")),
                    "customer_address", name(s, "shipping_addresses", "address_id", StubServer.str(event, "customer_address_id"))),
                    "transaction_ids", dropOrder(event));
        });
    }

    private static void storeShippingEvent(StubServer s, StubServer.Req r, JsonObject event, JsonObject data) {
        if (data.has("date")) event.addProperty("event_timestamp", data.get("date").getAsLong());
        for (String k : new String[]{"responsible_person_contact_id", "carrier_contact_id", "truck_id", "trailer_id", "shipping_location_id",
                "loading_bay_location_id", "customer_contact_id", "customer_address_id", "notes", "comments", "inspection_passed",
                "vehicle_covered", "corrective_action", "problem", "action_taken"}) {
            if (data.has(k)) event.addProperty(k, StubServer.str(data, k));
        }
        if (data.has("pallets") && data.get("pallets").isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("pallets")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pallet = s.findInOrg("pallets", "pallet_id", StubServer.str(p, "pallet_id"), r.org());
                if (pallet != null && !isShippedPallet(pallet)) {
                    load(s, event, pallet, StubServer.str(p, "transaction_id"), StubServer.str(p, "unset").equals("true"));
                }
            }
        }
    }

    /**
     * Puts the pallet on the truck. The given transaction is linked; "unset" clears the link;
     * neither keeps the pallet's own (Auto Link). A linked transaction joins the event's drops.
     */
    private static void load(StubServer s, JsonObject event, JsonObject pallet, String transactionId, boolean unset) {
        pallet.addProperty("shipping_event_id", StubServer.str(event, "event_id"));
        pallet.addProperty("status", "Loaded");
        if (!transactionId.isEmpty()) pallet.addProperty("transaction_id", transactionId);
        else if (unset) pallet.addProperty("transaction_id", "");
        addTransaction(event, StubServer.str(pallet, "transaction_id"));
    }

    private static JsonObject loadReply(StubServer s, StubServer.Req r, JsonObject event) {
        String eventId = StubServer.str(event, "event_id");
        return StubServer.obj("updated_pallets", palletRows(s, onTruck(s, event), true),
                "detailed_transaction", detailedTransaction(s, r, r.get("transaction_id", ""), eventId, false),
                "event_transactions", eventTransactions(s, event), "pallets_by_scan_code", availableToShip(s, r));
    }

    /** The pallets on an event's truck (still there after shipping). */
    private static List<JsonObject> onTruck(StubServer s, JsonObject event) {
        return s.filter("pallets", "shipping_event_id", StubServer.str(event, "event_id"));
    }

    /**
     * {scan_code: pallet} of the org's pallets that can go on a truck: in storage, not on an existing
     * shipping event, not consumed by a repack, not on an incoming truck.
     */
    private static JsonObject availableToShip(StubServer s, StubServer.Req r) {
        JsonObject out = new JsonObject();
        for (JsonObject p : s.filter("pallets", "org_id", r.org())) {
            if (StubServer.str(p, "scan_code").isEmpty() || isShippedPallet(p) || onIncomingTruck(s, p)
                    || !StubServer.str(p, "repack_event_id").isEmpty()) continue;
            String eventId = StubServer.str(p, "shipping_event_id");
            if (!eventId.isEmpty() && s.find("shipping_events", "event_id", eventId) != null) continue;
            out.add(StubServer.str(p, "scan_code"), palletRow(s, p, false));
        }
        return out;
    }

    private static boolean isShipped(JsonObject event) {
        return !StubServer.str(event, "shipped_ts").isEmpty();
    }

    private static boolean isShippedPallet(JsonObject pallet) {
        return StubServer.str(pallet, "status").equalsIgnoreCase("Shipped");
    }

    private static boolean onIncomingTruck(StubServer s, JsonObject pallet) {
        String eventId = StubServer.str(pallet, "receiving_event_id");
        return !eventId.isEmpty() && !StubServer.str(pallet, "received").equals("1") && s.find("receiving_events", "event_id", eventId) != null;
    }

    // ---- receiving (/croptracker/receiving/action/...) ----

    private static void registerReceiving(final StubServer s) {
        final String base = "/croptracker/receiving/action/";

        s.route(base + "getReceivingEvents", r -> {
            List<JsonObject> events = newestFirst(s.filter("receiving_events", "org_id", r.org()));
            JsonArray out = new JsonArray();
            for (JsonObject e : StubServer.page(events, r, false)) {
                List<JsonObject> pallets = s.filter("pallets", "receiving_event_id", StubServer.str(e, "event_id"));
                int unloaded = 0;
                for (JsonObject p : pallets) if (StubServer.str(p, "received").equals("1")) unloaded++;
                String summary = "&bull; " + unloaded + " of " + count(pallets.size(), "pallet") + " unloaded";
                String supplier = name(s, "suppliers", "supplier_contact_id", StubServer.str(e, "supplier_contact_id"));
                if (!supplier.isEmpty()) summary += "<br>&bull; Supplier: " + supplier;
                out.add(StubServer.obj("event_id", StubServer.str(e, "event_id"), "date", format("dd-MMM-yyyy HH:mm", num(e, "event_timestamp")),
                        "summary", summary));
            }
            return out;
        });

        s.route(base + "getReceivingEvent", r -> {
            JsonObject event = s.findInOrg("receiving_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Receiving event " + r.get("event_id", "") + " was not found");
            // The event's transactions go only under the key the app reads.
            return StubServer.obj("event", StubServer.obj("event_id", StubServer.str(event, "event_id"),
                    "receiving_location_name", name(s, "locations", "location_id", StubServer.str(event, "receiving_location_id")),
                    "loaded_pallets", stillOnTruck(s, event), "unloaded_pallets", palletRows(s, unloaded(s, event), null),
                    "event_transactions_detailed", eventTransactions(s, event)));
        });

        // Pallets of this truck are received at the event's receiving location and linked to the
        // transaction they carry (else they keep their own).
        s.route(base + "unloadPallets", r -> {
            JsonObject event = s.findInOrg("receiving_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Receiving event " + r.get("event_id", "") + " was not found");
            String eventId = StubServer.str(event, "event_id");
            JsonElement sent = r.json("palletsToUnload");
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement e : sent.getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject pallet = s.findInOrg("pallets", "pallet_id", StubServer.str(p, "pallet_id"), r.org());
                    if (pallet == null || !StubServer.str(pallet, "receiving_event_id").equals(eventId)) continue;
                    pallet.addProperty("received", "1");
                    pallet.addProperty("status", "Received");
                    pallet.addProperty("location_id", StubServer.str(event, "receiving_location_id"));
                    if (!StubServer.str(p, "transaction_id").isEmpty()) pallet.addProperty("transaction_id", StubServer.str(p, "transaction_id"));
                    addTransaction(event, StubServer.str(pallet, "transaction_id"));
                }
            }
            return StubServer.obj("unloaded_pallets", palletRows(s, unloaded(s, event), null),
                    "detailed_transaction", detailedTransaction(s, r, r.get("transaction_id", ""), eventId, true),
                    "loaded_pallets", stillOnTruck(s, event));
        });

        // Undoes an unload: the pallet is back on the truck.
        s.route(base + "loadPallet", r -> {
            JsonObject event = s.findInOrg("receiving_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Receiving event " + r.get("event_id", "") + " was not found");
            JsonObject pallet = s.findInOrg("pallets", "pallet_id", r.get("pallet_id", ""), r.org());
            if (pallet == null || !StubServer.str(pallet, "receiving_event_id").equals(StubServer.str(event, "event_id"))) {
                return StubServer.obj("exception", "Pallet " + r.get("pallet_id", "") + " is not on this truck");
            }
            pallet.addProperty("received", "0");
            pallet.addProperty("status", "In Transit");
            return StubServer.obj("detailed_transaction", detailedTransaction(s, r, r.get("transaction_id", ""), StubServer.str(event, "event_id"), true),
                    "loaded_pallets", stillOnTruck(s, event));
        });

        s.route(base + "getTransactionDetails", r -> detailedTransaction(s, r, r.get("transaction_id", ""), r.get("event_id"), true));

        s.route(base + "getRFIDReceivingScreen", r -> {
            JsonObject event = s.findInOrg("receiving_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Receiving event " + r.get("event_id", "") + " was not found");
            JsonObject byEpc = new JsonObject();
            for (JsonObject p : s.filter("pallets", "receiving_event_id", StubServer.str(event, "event_id"))) {
                if (StubServer.str(p, "epc").isEmpty()) continue;
                byEpc.add(StubServer.str(p, "epc"), StubServer.obj("pallet_tag", StubServer.str(p, "pallet_tag"), "units", StubServer.str(p, "units"),
                        "product_name", productName(s, p), "supplier_contact_name", name(s, "suppliers", "supplier_contact_id", StubServer.str(p, "supplier_contact_id"))));
            }
            return StubServer.obj("event", StubServer.obj("reference_number", StubServer.str(event, "reference_number"),
                    "supplier", name(s, "suppliers", "supplier_contact_id", StubServer.str(event, "supplier_contact_id")),
                    "receiving_location", name(s, "locations", "location_id", StubServer.str(event, "receiving_location_id"))),
                    "event_pallets", byEpc, "transaction_ids", dropOrder(event));
        });

        // Per product over the event's transactions: units ordered against units unloaded.
        s.route(base + "getEventTotals", r -> {
            JsonObject event = s.findInOrg("receiving_events", "event_id", r.get("event_id", ""), r.org());
            if (event == null) return StubServer.obj("exception", "Receiving event " + r.get("event_id", "") + " was not found");
            Map<String, double[]> totals = new LinkedHashMap<>();
            for (JsonElement id : event.getAsJsonArray("transaction_ids")) {
                JsonObject t = transaction(s, r, id.getAsString());
                if (t == null) continue;
                for (JsonElement li : t.getAsJsonArray("aLineItems")) {
                    JsonObject item = li.getAsJsonObject();
                    totals.computeIfAbsent(StubServer.str(item, "product_id"), k -> new double[2])[1] += number(StubServer.str(item, "units"));
                }
            }
            for (JsonObject p : unloaded(s, event)) {
                totals.computeIfAbsent(StubServer.str(p, "product_id"), k -> new double[2])[0] += number(StubServer.str(p, "units"));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, double[]> e : totals.entrySet()) {
                out.add(progressRow(name(s, "products", "product_id", e.getKey()), e.getValue()[0], e.getValue()[1]));
            }
            return out;
        });
    }

    /** {scan_code: pallet} of the pallets still on an incoming truck. */
    private static JsonObject stillOnTruck(StubServer s, JsonObject event) {
        JsonObject out = new JsonObject();
        for (JsonObject p : s.filter("pallets", "receiving_event_id", StubServer.str(event, "event_id"))) {
            if (!StubServer.str(p, "received").equals("1")) out.add(StubServer.str(p, "scan_code"), palletRow(s, p, null));
        }
        return out;
    }

    private static List<JsonObject> unloaded(StubServer s, JsonObject event) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : s.filter("pallets", "receiving_event_id", StubServer.str(event, "event_id"))) {
            if (StubServer.str(p, "received").equals("1")) out.add(p);
        }
        return out;
    }

    // ---- transactions ----

    private static void addTransaction(JsonObject event, String transactionId) {
        if (transactionId.isEmpty()) return;
        JsonArray ids = event.getAsJsonArray("transaction_ids");
        for (JsonElement id : ids) if (id.getAsString().equals(transactionId)) return;
        ids.add(transactionId);
    }

    /** [{transaction_id, order_id}] with the drop number in the event's order. */
    private static JsonArray dropOrder(JsonObject event) {
        JsonArray out = new JsonArray();
        int drop = 1;
        for (JsonElement id : event.getAsJsonArray("transaction_ids")) {
            out.add(StubServer.obj("transaction_id", id.getAsString(), "order_id", String.valueOf(drop++)));
        }
        return out;
    }

    /** {transaction_id: transaction} of an event's transactions, in drop order. */
    private static JsonObject eventTransactions(StubServer s, JsonObject event) {
        JsonObject out = new JsonObject();
        int drop = 1;
        for (JsonElement id : event.getAsJsonArray("transaction_ids")) {
            JsonObject t = s.find("transactions", "transaction_id", id.getAsString());
            if (t != null) out.add(id.getAsString(), transactionSummary(s, t, String.valueOf(drop)));
            drop++;
        }
        return out;
    }

    /** A transaction in the shape of the transaction spinner rows and card headers. */
    private static JsonObject transactionSummary(StubServer s, JsonObject t, String orderId) {
        String typeId = StubServer.str(t, "transaction_type_id");
        String typeName = name(s, "transaction_types", "transaction_type_id", typeId);
        String number = StubServer.str(t, "transaction_number");
        String customer = name(s, "customers", "contact_id", StubServer.str(t, "customer_contact_id"));
        String supplier = name(s, "suppliers", "supplier_contact_id", StubServer.str(t, "supplier_contact_id"));
        // A purchase order's card shows its supplier in customer_name (TransactionAdapter type 2).
        if (customer.isEmpty()) customer = supplier;
        String display = typeName + " #" + number;
        return StubServer.obj("transaction_id", StubServer.str(t, "transaction_id"), "transaction_type_id", typeId,
                "transaction_type", typeName, "order_id", orderId, "transaction_number", number,
                "reference_number", StubServer.str(t, "reference_number"), "customer_name", customer, "supplier_name", supplier,
                "shipping_address_name", name(s, "shipping_addresses", "address_id", StubServer.str(t, "shipping_address_id")),
                "shipping_location_name", name(s, "locations", "location_id", StubServer.str(t, "shipping_location_id")),
                "transaction_ship_date", t.has("transaction_ship_ts") ? format("dd-MMM-yyyy", num(t, "transaction_ship_ts")) : "",
                "transaction_display", display + (customer.isEmpty() ? "" : " - " + customer), "card_display", display);
    }

    /**
     * The transaction with its line items: progress = units of the linked pallets of that product
     * loaded on a truck (shipping) or unloaded (receiving), on the given event or on any. {} for no id.
     */
    private static JsonObject detailedTransaction(StubServer s, StubServer.Req r, String transactionId, String eventId, boolean receiving) {
        if (transactionId.isEmpty()) return new JsonObject();
        JsonObject t = transaction(s, r, transactionId);
        if (t == null) return StubServer.obj("exception", "Transaction " + transactionId + " was not found");
        JsonObject out = transactionSummary(s, t, "");
        out.remove("order_id");
        boolean anyEvent = eventId == null || eventId.isEmpty();
        JsonArray lines = new JsonArray();
        for (JsonElement li : t.getAsJsonArray("aLineItems")) {
            JsonObject item = li.getAsJsonObject();
            double progress = 0;
            for (JsonObject p : s.filter("pallets", "transaction_id", transactionId)) {
                if (!StubServer.str(p, "product_id").equals(StubServer.str(item, "product_id"))) continue;
                String palletEvent = StubServer.str(p, receiving ? "receiving_event_id" : "shipping_event_id");
                boolean counts = receiving ? StubServer.str(p, "received").equals("1") : !palletEvent.isEmpty();
                if (counts && (anyEvent || palletEvent.equals(eventId))) progress += number(StubServer.str(p, "units"));
            }
            lines.add(progressRow(name(s, "products", "product_id", StubServer.str(item, "product_id")), progress, number(StubServer.str(item, "units"))));
        }
        out.add("line_items", lines);
        return out;
    }

    /** {product_name, progress, total, remaining ("0" = complete), row_class ("warning" when over)}. */
    private static JsonObject progressRow(String productName, double progress, double total) {
        return StubServer.obj("product_name", productName, "progress", text(progress), "total", text(total),
                "remaining", text(Math.max(0, total - progress)), "row_class", progress > total ? "warning" : "");
    }

    private static JsonObject transaction(StubServer s, StubServer.Req r, String transactionId) {
        return transactionId.isEmpty() ? null : s.findInOrg("transactions", "transaction_id", transactionId, r.org());
    }

    // ---- pallets ----

    static JsonArray palletRows(StubServer s, List<JsonObject> pallets, Boolean eventPallets) {
        JsonArray out = new JsonArray();
        for (JsonObject p : pallets) out.add(palletRow(s, p, eventPallets));
        return out;
    }

    /** A pallet in the shape of the pallet list rows (shipping, repacking); is_event_pallet when eventPallet is non-null. */
    static JsonObject palletRow(StubServer s, JsonObject p, Boolean eventPallet) {
        String transactionId = StubServer.str(p, "transaction_id");
        JsonObject t = s.find("transactions", "transaction_id", transactionId);
        JsonObject row = StubServer.obj("pallet_id", StubServer.str(p, "pallet_id"), "pallet_tag", StubServer.str(p, "pallet_tag"),
                "scan_code", StubServer.str(p, "scan_code"), "product_id", StubServer.str(p, "product_id"), "product_name", productName(s, p),
                "units", StubServer.str(p, "units"),
                "time", p.has("added_timestamp") ? format("MMM d HH:mm", num(p, "added_timestamp")) : StubServer.str(p, "time"),
                "status", StubServer.str(p, "status"), "event_id", StubServer.str(p, "event_id"), "transaction_id", transactionId,
                "transaction_display", t == null ? "" : StubServer.str(transactionSummary(s, t, ""), "transaction_display"));
        if (eventPallet != null) row.addProperty("is_event_pallet", eventPallet);
        return row;
    }

    private static String productName(StubServer s, JsonObject p) {
        String productName = StubServer.str(p, "product_name");
        return productName.isEmpty() ? name(s, "products", "product_id", StubServer.str(p, "product_id")) : productName;
    }

    // ---- helpers ----

    private static List<JsonObject> newestFirst(List<JsonObject> events) {
        events.sort((a, b) -> {
            int byDate = Long.compare(num(b, "event_timestamp"), num(a, "event_timestamp"));
            return byDate != 0 ? byDate : Long.compare(num(b, "event_id"), num(a, "event_id"));
        });
        return events;
    }

    /** {id: name} of a table's rows of the org. */
    private static JsonObject names(StubServer s, StubServer.Req r, String table, String idKey) {
        JsonObject out = new JsonObject();
        for (JsonObject row : s.filter(table, "org_id", r.org())) out.addProperty(StubServer.str(row, idKey), label(row));
        return out;
    }

    /** The name of the row of table whose idKey is id ("" when none). */
    private static String name(StubServer s, String table, String idKey, String id) {
        return id.isEmpty() ? "" : label(s.find(table, idKey, id));
    }

    /** A row's display name: its first *_name key. */
    private static String label(JsonObject row) {
        if (row == null) return "";
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getKey().endsWith("_name") && !e.getValue().isJsonNull()) return e.getValue().getAsString();
        }
        return "";
    }

    private static String count(int n, String noun) {
        return n + " " + noun + (n == 1 ? "" : "s");
    }

    private static long num(JsonObject o, String key) {
        return (long) number(StubServer.str(o, key));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A quantity as text: whole numbers without decimals. */
    private static String text(double n) {
        return n == Math.rint(n) ? String.valueOf((long) n) : String.valueOf(n);
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }
}
