/*
 * Server stand-in, labour area: spray events, production practice events, employees (contacts)
 * and the Farm Manager's farm nodes.
 *
 * Tables:
 * - "spray_events": event_id, org_id and the spray wizard's aEventData as saved (save key names;
 *   aChemData, perBlockChemAmounts and totalChemAmountsData as arrays). The form load answers
 *   under the load key names (sprayer_id, applicator_id, license, aSafetyEquipment,
 *   aEventChemicals, selected_farm_nodes).
 * - "spray_options": the spray form's fixed lists ({id: label} each). "chemicals": chemical_id,
 *   org_id, trade_name, phi_days, rei_hours. Sprayers are rows of the shared "equipment" that
 *   carry "sprayer" (the 7 sprayer properties of the form). "applicator_licenses": contact_id,
 *   org_id, license.
 * - "prodprac_events": event_id, org_id, start_date, end_date, selected_nodes [ids], workcrews
 *   [{workcrew_id, workcrew_name, use_payroll}], schedules [one per activity, crew and block, with
 *   duration in minutes and aEquipment]. "production_practices": production_practice_id, org_id,
 *   production_practice_label and the activity_type_ids it offers.
 * - "pay_schedules": pay_schedule_id, org_id, label. "media": media_id, org_id, file_name, data
 *   (base64): employee photos.
 * - "retired_farm_nodes": blocks that a replant replaced, with replaced_by and retired_date. An
 *   org row with "independent": "0" has a read-only Farm Manager (its farms are run elsewhere).
 * - Shared: Core's "farm_nodes", "employees", "workcrews" (with the work schedule's daily "start"
 *   and "end"), "addresses", "crop_types", "varieties"; the punch clock's "activity_types",
 *   "activity_categories", "equipment" and "punches" (the payroll time); "units" (temperature, area
 *   with "per_acre", liquid with "litres" per unit), "wind_directions", "farm_node_areas" (acres).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Labour {

    private static final String SPRAY = "/croptracker/spray/action/";
    private static final String PP = "/croptracker/productionpractice/action/";
    private static final String CONTACT = "/croptracker/contact/action/";
    private static final String FARM = "/croptracker/farmnodes/action/";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm", Locale.US);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);

    /** Spray form keys saved under one name and loaded under another: {save, load}. */
    private static final String[][] SPRAY_KEYS = {{"equipment_id", "sprayer_id"}, {"applicator_person", "applicator_id"},
            {"applicator_number", "license"}, {"aChemData", "aEventChemicals"}};
    /** Spray form values sent as JSON text, kept as arrays. */
    private static final String[] SPRAY_JSON_TEXT = {"aChemData", "perBlockChemAmounts", "totalChemAmountsData"};
    /** Employee fields the employee form saves and loads under the same key. */
    private static final String[] EMPLOYEE_FIELDS = {"first_name", "last_name", "employee_number", "telephone", "email", "addr_1",
            "city", "region", "country"};
    /** Farm node fields a farm, block or row save may change. */
    private static final String[] NODE_FIELDS = {"farm_node_name", "notes", "address_id", "public_address_id", "block_id",
            "crop_type_id", "variety_id", "planting_date", "rootstock", "plant_count", "plant_spacing", "spray_rate_percent"};

    static void register(final StubServer s) {
        spray(s);
        productionPractice(s);
        employees(s);
        farmManager(s);
    }

    // ---- spray ----

    private static void spray(final StubServer s) {
        s.route(SPRAY + "getSprayEvents", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject e : StubServer.page(newestFirst(s.filter("spray_events", "org_id", r.org()), "date"), r, true)) {
                rows.add(StubServer.obj("event_id", StubServer.str(e, "event_id"), "date", StubServer.str(e, "date"), "summary", spraySummary(s, e)));
            }
            return rows;
        });

        s.route(SPRAY + "getSprayEventForm", r -> {
            JsonObject options = s.db.getAsJsonObject("spray_options");
            JsonObject form = new JsonObject();
            String[][] lists = {{"aTreatments", "treatments"}, {"aSprayReasons", "spray_reasons"}, {"aGrowthStages", "growth_stages"},
                    {"aPests", "pests"}, {"aApplicationPatterns", "application_patterns"}, {"aWindSpeeds", "wind_speeds"},
                    {"aMethodsOfApplication", "methods_of_application"}, {"aSafetyEquipment", "safety_equipment"}};
            for (String[] l : lists) form.add(l[0], options.get(l[1]));
            form.add("aTempUnits", s.units("temperature"));
            form.add("aWindDirections", StubServer.map(s.table("wind_directions"), "wind_direction_id", "label"));
            form.add("aVolumeUnits", s.units("liquid"));
            form.add("aSprayAreas", s.units("area"));
            form.add("aChemicalAreas", s.units("area"));
            form.add("aChemicals", StubServer.map(s.filter("chemicals", "org_id", r.org()), "chemical_id", "trade_name"));
            List<JsonObject> sprayers = new ArrayList<>();
            JsonObject properties = new JsonObject();
            for (JsonObject eq : s.filter("equipment", "org_id", r.org())) {
                if (eq.has("sprayer")) {
                    sprayers.add(eq);
                    properties.add(StubServer.str(eq, "equipment_id"), eq.get("sprayer"));
                }
            }
            form.add("aSprayers", StubServer.map(sprayers, "equipment_id", "equipment_name"));
            form.add("aSprayerProperties", properties);
            JsonObject people = new JsonObject();
            for (JsonObject m : s.filter("org_users", "org_id", r.org())) {
                JsonObject user = row(s.find("users", "usr_id", StubServer.str(m, "usr_id")));
                people.addProperty(StubServer.str(user, "usr_id"), StubServer.str(user, "first_name") + " " + StubServer.str(user, "last_name"));
            }
            form.add("aResponsiblePeople", people);
            JsonObject applicators = new JsonObject();
            for (JsonObject licence : s.filter("applicator_licenses", "org_id", r.org())) {
                JsonObject employee = s.find("employees", "contact_id", StubServer.str(licence, "contact_id"));
                if (employee != null) applicators.addProperty(StubServer.str(employee, "contact_id"), employeeName(employee));
            }
            form.add("applicatorNames", applicators);

            JsonObject e = s.findInOrg("spray_events", "event_id", r.get("event_id", ""), r.org());
            if (e != null) {
                JsonObject event = e.deepCopy();
                for (String[] k : SPRAY_KEYS) {
                    event.remove(k[0]);
                    if (e.has(k[0])) event.add(k[1], e.get(k[0]));
                }
                JsonArray nodes = new JsonArray();
                for (JsonElement n : array(e, "aFarmNodeData")) nodes.add(StubServer.str(n.getAsJsonObject(), "farm_node_id"));
                event.remove("aFarmNodeData");
                event.add("selected_farm_nodes", nodes);
                JsonArray safety = new JsonArray();
                for (String id : StubServer.str(e, "safety_equipment_id").split(",")) if (!id.trim().isEmpty()) safety.add(id.trim());
                event.remove("safety_equipment_id");
                event.add("aSafetyEquipment", safety);
                form.add("event", event);
            }
            return form;
        });

        s.route(SPRAY + "getContactApplicatorNumber", r -> {
            JsonObject licence = s.findInOrg("applicator_licenses", "contact_id", r.get("contactId", ""), r.org());
            return licence == null ? new JsonObject() : StubServer.obj("license", StubServer.str(licence, "license"));
        });

        // The inputs of the chemical's latest use in this organisation's sprays.
        s.route(SPRAY + "getLastChemicalInputs", r -> {
            for (JsonObject e : newestFirst(s.filter("spray_events", "org_id", r.org()), "date")) {
                for (JsonElement c : array(e, "aChemData")) {
                    JsonObject chem = c.getAsJsonObject();
                    if (StubServer.str(chem, "chemical_id").equals(r.get("chemicalId", ""))) {
                        return StubServer.obj("rate", StubServer.str(chem, "rate"), "rate_unit_id", StubServer.str(chem, "rate_unit_id"),
                                "area_unit_id", StubServer.str(chem, "area_unit_id"), "lot_number", StubServer.str(chem, "lot_number"));
                    }
                }
            }
            return new JsonObject();
        });

        s.route(SPRAY + "getStep4", r -> step4(s, r.json("eventData").getAsJsonObject(), r.org()));

        s.route(SPRAY + "insertSprayEvent", r -> saveSpray(s, r, String.valueOf(Core.nextEventId(s)), false));
        s.route(SPRAY + "updateSprayEvent", r -> {
            String id = StubServer.str(r.json("aEventData").getAsJsonObject(), "event_id");
            if (s.findInOrg("spray_events", "event_id", id, r.org()) == null) {
                return StubServer.obj("exception", "Spray event " + id + " was not found");
            }
            return saveSpray(s, r, id, true);
        });
    }

    /** Stores the wizard's data as event eventId, replacing the stored one when replace is set. */
    private static JsonObject saveSpray(StubServer s, StubServer.Req r, String eventId, boolean replace) {
        JsonObject e = r.json("aEventData").getAsJsonObject().deepCopy();
        if (dateTime(StubServer.str(e, "date")) == null) {
            return StubServer.obj("exception", "The spray's start is not a valid date: " + StubServer.str(e, "date"));
        }
        for (String k : SPRAY_JSON_TEXT) e.add(k, array(e, k));
        if (replace) s.remove("spray_events", "event_id", eventId);
        e.addProperty("event_id", eventId);
        e.addProperty("org_id", r.org());
        s.table("spray_events").add(e);
        return StubServer.obj("status", "success", "event_id", eventId);
    }

    private static String spraySummary(StubServer s, JsonObject e) {
        List<String> blocks = new ArrayList<>();
        for (JsonElement n : array(e, "aFarmNodeData")) {
            JsonObject node = s.find("farm_nodes", "farm_node_id", StubServer.str(n.getAsJsonObject(), "farm_node_id"));
            blocks.add(node == null ? StubServer.str(n.getAsJsonObject(), "farm_node_name") : StubServer.str(node, "farm_node_name"));
        }
        List<String> chems = new ArrayList<>();
        for (JsonElement c : array(e, "aChemData")) chems.add(StubServer.str(c.getAsJsonObject(), "trade_name"));
        List<String> parts = new ArrayList<>();
        if (!blocks.isEmpty()) parts.add("<b>Blocks:</b> " + String.join(", ", blocks));
        if (!chems.isEmpty()) parts.add("<b>Chemicals:</b> " + String.join(", ", chems));
        return String.join("<br>", parts);
    }

    /**
     * The spray's amounts: each chemical's rate over each block's area (acres, converted to the
     * rate's area unit) at the block's spray rate, the totals, the tanks the sprayer's output fills,
     * and per crop the longest PHI and REI of the chemicals with the dates they end.
     */
    private static JsonObject step4(StubServer s, JsonObject data, String org) {
        JsonArray chems = array(data, "aChemData");
        JsonObject out = StubServer.obj("hasChems", chems.size() > 0);
        JsonObject perBlock = new JsonObject();
        Map<String, Double> totals = new LinkedHashMap<>();
        Map<String, JsonObject> chemOf = new LinkedHashMap<>();
        Map<String, String> crops = new LinkedHashMap<>();
        double sprayedAcres = 0;
        for (JsonElement n : array(data, "aFarmNodeData")) {
            JsonObject node = s.findInOrg("farm_nodes", "farm_node_id", StubServer.str(n.getAsJsonObject(), "farm_node_id"), org);
            if (node == null) continue;
            String nodeId = StubServer.str(node, "farm_node_id");
            double percent = StubServer.str(node, "spray_rate_percent").isEmpty() ? 100 : number(StubServer.str(node, "spray_rate_percent"));
            double acres = ownAcres(s, nodeId);
            sprayedAcres += acres * percent / 100;
            JsonObject crop = s.find("crop_types", "crop_type_id", StubServer.str(node, "crop_type_id"));
            if (crop != null) crops.put(StubServer.str(crop, "crop_type_id"), StubServer.str(crop, "crop_type_label"));
            JsonArray rows = new JsonArray();
            for (JsonElement c : chems) {
                JsonObject chem = c.getAsJsonObject();
                String chemId = StubServer.str(chem, "chemical_id");
                double amount = number(StubServer.str(chem, "rate")) * acres * unitFactor(s, StubServer.str(chem, "area_unit_id"), "per_acre") * percent / 100;
                rows.add(StubServer.obj("farm_node_id", nodeId, "farm_node_name", StubServer.str(node, "farm_node_name"), "chemical_id", chemId,
                        "chemical_trade_name", StubServer.str(chem, "trade_name"), "spray_rate_percent", format(percent),
                        "default_spray_rate_percent", format(percent), "amount", format(amount), "calculated_amount", format(amount),
                        "rate_unit", unitLabel(s, StubServer.str(chem, "rate_unit_id"))));
                totals.merge(chemId, amount, Double::sum);
                chemOf.put(chemId, chem);
            }
            if (rows.size() > 0) perBlock.add(nodeId, rows);
        }

        double litres = number(StubServer.str(data, "sprayer_output_rate")) * sprayedAcres
                * unitFactor(s, StubServer.str(data, "sprayer_output_area_unit_id"), "per_acre")
                * unitFactor(s, StubServer.str(data, "sprayer_output_volume_unit_id"), "litres");
        double tank = number(StubServer.str(data, "sprayer_output_tank_size")) * unitFactor(s, StubServer.str(data, "sprayer_output_tank_size_unit_id"), "litres");
        double tanksCalculated = tank > 0 ? litres / tank : 0;
        // The tanks entered on the page win over the calculated ones once there are any.
        double tanks = number(StubServer.str(data, "num_tanks")) > 0 ? number(StubServer.str(data, "num_tanks")) : Math.ceil(tanksCalculated);
        out.addProperty("num_tanks", format(tanks));
        out.addProperty("num_tanks_calculated", format(tanksCalculated));

        if (chems.size() > 0) {
            JsonArray totalRows = new JsonArray();
            for (Map.Entry<String, Double> t : totals.entrySet()) {
                JsonObject chem = chemOf.get(t.getKey());
                totalRows.add(StubServer.obj("chemical_id", t.getKey(), "trade_name", StubServer.str(chem, "trade_name"),
                        "amount_unit_label", unitLabel(s, StubServer.str(chem, "rate_unit_id")), "amount", format(t.getValue()),
                        "amount_calculated", format(t.getValue()), "amount_per_tank", format(tanks > 0 ? t.getValue() / tanks : 0),
                        "amount_per_tank_calculated", format(tanksCalculated > 0 ? t.getValue() / tanksCalculated : 0)));
            }
            out.add("perBlockChemAmounts", perBlock);
            out.add("totalChemAmounts", totalRows);
        }

        int phiDays = 0;
        int reiHours = 0;
        for (JsonElement c : chems) {
            JsonObject chemical = s.findInOrg("chemicals", "chemical_id", StubServer.str(c.getAsJsonObject(), "chemical_id"), org);
            if (chemical == null) continue;
            phiDays = Math.max(phiDays, chemical.get("phi_days").getAsInt());
            reiHours = Math.max(reiHours, chemical.get("rei_hours").getAsInt());
        }
        LocalDateTime end = dateTime(StubServer.str(data, "date_end"));
        if (end == null) end = dateTime(StubServer.str(data, "date"));
        JsonArray phiRei = new JsonArray();
        if (chems.size() > 0 && end != null) {
            for (String crop : crops.values()) {
                phiRei.add(StubServer.obj("crop_name", crop, "PHI", String.valueOf(phiDays * 24), "PHI_days", String.valueOf(phiDays),
                        "PHI_date", end.plusDays(phiDays).format(DATE_TIME), "REI", String.valueOf(reiHours),
                        "REI_days", format(reiHours / 24.0), "REI_date", end.plusHours(reiHours).format(DATE_TIME)));
            }
        }
        out.add("phi_rei", phiRei);
        return out;
    }

    // ---- production practice ----

    private static void productionPractice(final StubServer s) {
        s.route(PP + "getProductionPracticeEvents", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject e : StubServer.page(newestFirst(s.filter("prodprac_events", "org_id", r.org()), "start_date"), r, true)) {
                rows.add(StubServer.obj("event_id", StubServer.str(e, "event_id"),
                        "date", StubServer.str(e, "start_date") + " to " + StubServer.str(e, "end_date"), "summary", prodPracSummary(s, e)));
            }
            return rows;
        });

        s.route(PP + "getProdPracForm", r -> {
            JsonObject activities = new JsonObject();
            JsonObject practices = new JsonObject();
            for (JsonObject p : s.filter("production_practices", "org_id", r.org())) {
                JsonArray types = new JsonArray();
                for (JsonElement typeId : array(p, "activity_type_ids")) {
                    JsonObject type = s.findInOrg("activity_types", "activity_type_id", typeId.getAsString(), r.org());
                    if (type != null) types.add(StubServer.obj("activity_type_id", typeId.getAsString(), "label", StubServer.str(type, "label")));
                }
                // Only the practices that have activities: the add-activity dialog needs one for each.
                if (types.size() == 0) continue;
                practices.addProperty(StubServer.str(p, "production_practice_id"), StubServer.str(p, "production_practice_label"));
                activities.add(StubServer.str(p, "production_practice_id"), types);
            }
            JsonObject form = StubServer.obj("prod_prac_types", practices, "activities", activities,
                    "categories", StubServer.map(s.filter("activity_categories", "org_id", r.org()), "category_id", "label"),
                    "workcrews", StubServer.map(s.filter("workcrews", "org_id", r.org()), "workcrew_id", "workcrew_name"),
                    "equipment", StubServer.map(s.filter("equipment", "org_id", r.org()), "equipment_id", "equipment_name"));

            JsonObject e = s.findInOrg("prodprac_events", "event_id", r.get("eventId", ""), r.org());
            if (e != null) {
                JsonObject crews = new JsonObject();
                for (JsonElement c : array(e, "workcrews")) {
                    JsonObject crew = c.getAsJsonObject();
                    String crewId = StubServer.str(crew, "workcrew_id");
                    boolean payroll = crew.get("use_payroll").getAsBoolean();
                    JsonArray schedules = new JsonArray();
                    for (JsonElement a : array(e, "schedules")) {
                        if (StubServer.str(a.getAsJsonObject(), "workcrew_id").equals(crewId)) schedules.add(a);
                    }
                    long seconds = scheduledSeconds(s, crewId, payroll, StubServer.str(e, "start_date"), StubServer.str(e, "end_date"));
                    crews.add(crewId, StubServer.obj("workcrew_id", crewId, "workcrew_name", StubServer.str(crew, "workcrew_name"),
                            "max_duration", seconds / 60, "use_payroll", payroll, "schedules", schedules));
                }
                form.add("event", StubServer.obj("start_date", StubServer.str(e, "start_date"), "end_date", StubServer.str(e, "end_date"),
                        "selected_nodes", e.get("selected_nodes"), "aActivitySchedules", crews));
            }
            return form;
        });

        // Plain text: the crew's scheduled seconds between the dates.
        s.route(PP + "getWorkCrewScheduleDuration", r -> String.valueOf(scheduledSeconds(s, r.get("workCrewId", ""),
                "1".equals(r.get("bUsePayroll")), r.get("startDate", ""), r.get("endDate", ""))));

        // The crew's scheduled minutes split over its blocks by area (evenly when a block has no
        // area), each block's share split again over the activities on it.
        s.route(PP + "getCalculatedActivityDurations", r -> {
            long minutes = scheduledSeconds(s, r.get("workCrewId", ""), "1".equals(r.get("bUsePayroll")),
                    r.get("startDate", ""), r.get("endDate", "")) / 60;
            Map<String, Integer> activitiesOn = new LinkedHashMap<>();
            for (JsonElement a : r.json("requestData").getAsJsonArray()) {
                activitiesOn.merge(StubServer.str(a.getAsJsonObject(), "farm_node_id"), 1, Integer::sum);
            }
            boolean byArea = true;
            double totalAcres = 0;
            for (String nodeId : activitiesOn.keySet()) {
                double acres = nodeId.isEmpty() ? 0 : ownAcres(s, nodeId);
                byArea &= acres > 0;
                totalAcres += acres;
            }
            JsonObject out = new JsonObject();
            for (Map.Entry<String, Integer> block : activitiesOn.entrySet()) {
                double share = byArea ? ownAcres(s, block.getKey()) / totalAcres : 1.0 / activitiesOn.size();
                out.addProperty(block.getKey(), (int) (minutes * share / block.getValue()));
            }
            return out;
        });

        s.route(PP + "insertProdPracEvent", r -> saveProdPrac(s, r, String.valueOf(Core.nextEventId(s)), false));
        s.route(PP + "updateProdPracEvent", r -> {
            String id = r.get("event_id", "");
            if (s.findInOrg("prodprac_events", "event_id", id, r.org()) == null) {
                return StubServer.obj("status", "Production practice event " + id + " was not found");
            }
            return saveProdPrac(s, r, id, true);
        });
    }

    /** Stores the form as event eventId, replacing the stored one when replace is set. */
    private static JsonObject saveProdPrac(StubServer s, StubServer.Req r, String eventId, boolean replace) {
        LocalDateTime start = dateTime(r.get("activities_start_date", ""));
        LocalDateTime end = dateTime(r.get("activities_end_date", ""));
        if (start == null || end == null || !end.isAfter(start)) {
            return StubServer.obj("status", "The end must come after the start");
        }
        JsonArray nodes = new JsonArray();
        for (JsonElement n : r.json("aFarmNodeData").getAsJsonArray()) nodes.add(StubServer.str(n.getAsJsonObject(), "farm_node_id"));
        JsonArray crews = new JsonArray();
        for (JsonElement h : r.json("aWorkCrews").getAsJsonArray()) {
            JsonObject header = h.getAsJsonObject();
            crews.add(StubServer.obj("workcrew_id", StubServer.str(header, "workcrew_id"), "workcrew_name", StubServer.str(header, "workcrew_name"),
                    "use_payroll", header.has("usePayroll") && header.get("usePayroll").getAsBoolean()));
        }
        int nextScheduleId = 1;
        for (JsonElement e : s.table("prodprac_events")) {
            for (JsonElement a : array(e.getAsJsonObject(), "schedules")) {
                nextScheduleId = Math.max(nextScheduleId, (int) number(StubServer.str(a.getAsJsonObject(), "activity_workcrew_schedule_id")) + 1);
            }
        }
        JsonArray schedules = new JsonArray();
        for (JsonElement a : r.json("aActivitySchedules").getAsJsonArray()) {
            JsonObject in = a.getAsJsonObject();
            JsonObject practice = new JsonObject();
            for (JsonObject p : s.filter("production_practices", "org_id", r.org())) {
                for (JsonElement typeId : array(p, "activity_type_ids")) {
                    if (typeId.getAsString().equals(StubServer.str(in, "activity_type_id"))) practice = p;
                }
            }
            String scheduleId = StubServer.str(in, "activity_workcrew_schedule_id");
            schedules.add(StubServer.obj("activity_workcrew_schedule_id", scheduleId.isEmpty() ? String.valueOf(nextScheduleId++) : scheduleId,
                    "event_id", eventId, "org_id", r.org(),
                    "activity_type_id", StubServer.str(in, "activity_type_id"), "activity_type_label", StubServer.str(in, "activity_type_label"),
                    "production_practice_id", StubServer.str(practice, "production_practice_id"),
                    "production_practice_label", StubServer.str(practice, "production_practice_label"),
                    "farm_node_id", StubServer.str(in, "farm_node_id"), "farm_node_name", StubServer.str(in, "farm_node_name"),
                    "workcrew_id", StubServer.str(in, "workcrew_id"), "workcrew_name", StubServer.str(in, "workcrew_name"),
                    "duration", in.has("duration") ? in.get("duration").getAsInt() : 0,
                    "category_id", StubServer.str(in, "category_id"), "category_label", StubServer.str(in, "category_label"),
                    "aEquipment", equipmentOf(in)));
        }
        if (replace) s.remove("prodprac_events", "event_id", eventId);
        s.table("prodprac_events").add(StubServer.obj("event_id", eventId, "org_id", r.org(),
                "start_date", start.format(DATE_TIME), "end_date", end.format(DATE_TIME), "selected_nodes", nodes,
                "workcrews", crews, "schedules", schedules));
        return StubServer.obj("status", "success", "event_id", eventId);
    }

    /**
     * An activity's equipment as the app sends it: Gson's view of an android JSONArray,
     * {"values":[{"nameValuePairs":{equipment_id, equipment_name, quantity}}]}, or a plain array.
     */
    private static JsonArray equipmentOf(JsonObject activity) {
        JsonArray out = new JsonArray();
        JsonElement eq = activity.get("equipment");
        if (eq == null || eq.isJsonNull()) return out;
        JsonArray values = eq.isJsonArray() ? eq.getAsJsonArray() : array(eq.getAsJsonObject(), "values");
        for (JsonElement v : values) {
            JsonObject o = v.getAsJsonObject().has("nameValuePairs") ? v.getAsJsonObject().getAsJsonObject("nameValuePairs") : v.getAsJsonObject();
            out.add(StubServer.obj("equipment_id", StubServer.str(o, "equipment_id"), "equipment_name", StubServer.str(o, "equipment_name"),
                    "quantity", StubServer.str(o, "quantity")));
        }
        return out;
    }

    private static String prodPracSummary(StubServer s, JsonObject e) {
        List<String> blocks = new ArrayList<>();
        for (JsonElement n : array(e, "selected_nodes")) {
            JsonObject node = s.find("farm_nodes", "farm_node_id", n.getAsString());
            if (node != null) blocks.add(StubServer.str(node, "farm_node_name"));
        }
        List<String> activities = new ArrayList<>();
        for (JsonElement a : array(e, "schedules")) {
            JsonObject o = a.getAsJsonObject();
            activities.add(StubServer.str(o, "activity_type_label") + " - " + StubServer.str(o, "workcrew_name") + " (" + StubServer.str(o, "duration") + " min)");
        }
        List<String> parts = new ArrayList<>();
        if (!blocks.isEmpty()) parts.add("<b>Blocks:</b> " + String.join(", ", blocks));
        if (!activities.isEmpty()) parts.add("<b>Activities:</b> " + String.join(", ", activities));
        return String.join("<br>", parts);
    }

    /**
     * The crew's time between the two dates, in seconds: with the payroll, the longest time one of
     * its members was punched in; otherwise its daily work schedule's hours (none without one).
     */
    private static long scheduledSeconds(StubServer s, String crewId, boolean payroll, String from, String to) {
        LocalDateTime start = dateTime(from);
        LocalDateTime end = dateTime(to);
        JsonObject crew = s.find("workcrews", "workcrew_id", crewId);
        if (start == null || end == null || crew == null) return 0;
        long seconds = 0;
        if (payroll) {
            long a = start.atZone(ZoneId.systemDefault()).toEpochSecond();
            long b = end.atZone(ZoneId.systemDefault()).toEpochSecond();
            for (JsonElement member : array(crew, "contact_ids")) {
                long punchedIn = 0;
                for (JsonObject punch : s.filter("punches", "contact_id", member.getAsString())) {
                    long out = punch.get("punch_out_ts").getAsLong() == 0 ? System.currentTimeMillis() / 1000 : punch.get("punch_out_ts").getAsLong();
                    punchedIn += Math.max(0, Math.min(out, b) - Math.max(punch.get("punch_in_ts").getAsLong(), a));
                }
                seconds = Math.max(seconds, punchedIn);
            }
        } else if (crew.has("work_schedule")) {
            JsonObject schedule = crew.getAsJsonObject("work_schedule");
            for (LocalDate day = start.toLocalDate(); !day.isAfter(end.toLocalDate()); day = day.plusDays(1)) {
                LocalDateTime dayStart = day.atTime(LocalTime.parse(StubServer.str(schedule, "start")));
                LocalDateTime dayEnd = day.atTime(LocalTime.parse(StubServer.str(schedule, "end")));
                LocalDateTime a = dayStart.isAfter(start) ? dayStart : start;
                LocalDateTime b = dayEnd.isBefore(end) ? dayEnd : end;
                if (b.isAfter(a)) seconds += Duration.between(a, b).getSeconds();
            }
        }
        return seconds;
    }

    // ---- employees ----

    private static void employees(final StubServer s) {
        s.route(CONTACT + "getEmployees", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : s.filter("employees", "org_id", r.org())) out.add(e);
            return out;
        });

        s.route(CONTACT + "populateEmployeeForm", r -> {
            JsonObject form = StubServer.obj("aPaySchedules", StubServer.map(s.filter("pay_schedules", "org_id", r.org()), "pay_schedule_id", "label"));
            JsonObject employee = s.findInOrg("employees", "contact_id", r.get("contactId", ""), r.org());
            if (employee != null) form.add("employee", employee);
            return form;
        });

        s.route(CONTACT + "downloadImage", r -> {
            JsonObject media = s.findInOrg("media", "media_id", r.get("mediaId", ""), r.org());
            return media == null ? StubServer.obj("exception", "Image " + r.get("mediaId") + " was not found")
                    : Base64.getDecoder().decode(StubServer.str(media, "data"));
        });

        s.route(CONTACT + "insertEmployee", r -> saveEmployee(s, r, null));
        s.route(CONTACT + "updateEmployee", r -> {
            JsonObject employee = s.findInOrg("employees", "contact_id", r.get("contact_id", ""), r.org());
            return employee == null ? StubServer.obj("exception", "Employee " + r.get("contact_id") + " was not found") : saveEmployee(s, r, employee);
        });
    }

    /**
     * Adds (employee null) or updates an employee. Employee numbers are badge codes, so they are
     * unique in the organisation. An uploaded photo becomes the employee's media.
     */
    private static JsonObject saveEmployee(StubServer s, StubServer.Req r, JsonObject employee) {
        if (r.get("first_name", "").trim().isEmpty()) return StubServer.obj("exception", "Please enter the employee's first name");
        String number = r.get("employee_number", "").trim();
        for (JsonObject other : s.filter("employees", "org_id", r.org())) {
            if (!number.isEmpty() && other != employee && StubServer.str(other, "employee_number").equals(number)) {
                return StubServer.obj("exception", "Employee number " + number + " is already used by " + employeeName(other));
            }
        }
        if (employee == null) {
            employee = StubServer.obj("contact_id", s.nextId("employees", "contact_id"), "org_id", r.org());
            s.table("employees").add(employee);
        }
        for (String k : EMPLOYEE_FIELDS) employee.addProperty(k, r.get(k, "").trim());
        if (r.get("pay_schedule_id") != null) employee.addProperty("pay_schedule_id", r.get("pay_schedule_id"));
        byte[] photo = r.files.get("employee_photo");
        if (photo != null) {
            String mediaId = String.valueOf(s.nextId("media", "media_id"));
            s.table("media").add(StubServer.obj("media_id", mediaId, "org_id", r.org(), "file_name", "employee_photo",
                    "data", Base64.getEncoder().encodeToString(photo)));
            employee.addProperty("media_id", mediaId);
        }
        return StubServer.obj("status", "success", "contact_id", StubServer.str(employee, "contact_id"));
    }

    private static String employeeName(JsonObject employee) {
        return (StubServer.str(employee, "first_name") + " " + StubServer.str(employee, "last_name")).trim();
    }

    // ---- farm manager ----

    private static void farmManager(final StubServer s) {
        // The organisation's nodes in tree order, children by name.
        s.route(FARM + "getFarmNodes", r -> {
            JsonArray nodes = new JsonArray();
            for (JsonObject n : s.filter("farm_nodes", "org_id", r.org())) {
                if (s.findInOrg("farm_nodes", "farm_node_id", StubServer.str(n, "parent_id"), r.org()) == null) addTree(s, n, nodes);
            }
            JsonObject orgRow = row(s.find("orgs", "org_id", r.org()));
            return StubServer.obj("independent_org", !"0".equals(StubServer.str(orgRow, "independent")), "farm_nodes", nodes);
        });

        s.route(FARM + "getFarmNodeForm", r -> {
            JsonObject varieties = new JsonObject();
            for (JsonElement v : s.table("varieties")) {
                String crop = StubServer.str(v.getAsJsonObject(), "crop_type_id");
                if (!varieties.has(crop)) varieties.add(crop, new JsonObject());
                varieties.getAsJsonObject(crop).addProperty(StubServer.str(v.getAsJsonObject(), "variety_id"), StubServer.str(v.getAsJsonObject(), "variety"));
            }
            JsonObject form = StubServer.obj("crop_types", StubServer.map(s.table("crop_types"), "crop_type_id", "crop_type_label"), "varieties", varieties);
            String id = r.get("farm_node_id", "");
            if (!id.isEmpty() && !id.equals("null")) {
                JsonObject node = s.findInOrg("farm_nodes", "farm_node_id", id, r.org());
                if (node == null) return StubServer.obj("exception", "Farm node " + id + " was not found");
                form.add("farm_node", nodeRow(s, node));
                JsonObject address = s.findInOrg("addresses", "address_id", StubServer.str(node, "address_id"), r.org());
                List<String> lines = new ArrayList<>();
                if (address != null) {
                    for (String k : new String[]{"addr_1", "addr_2", "city"}) if (!StubServer.str(address, k).isEmpty()) lines.add(StubServer.str(address, k));
                    JsonObject region = s.find("regions", "region_id", StubServer.str(address, "region_id"));
                    if (region != null) lines.add(StubServer.str(region, "region_name"));
                    JsonObject country = s.find("countries", "country_id", StubServer.str(address, "country_id"));
                    if (country != null) lines.add(StubServer.str(country, "country_name"));
                }
                form.addProperty("address", String.join(", ", lines));
            }
            return form;
        });

        s.route(FARM + "saveFarmNode", r -> {
            String id = r.get("farm_node_id", "");
            JsonObject node;
            if (!id.isEmpty() && !id.equals("null")) {
                node = s.findInOrg("farm_nodes", "farm_node_id", id, r.org());
                if (node == null) return StubServer.obj("status", "Farm node " + id + " was not found");
            } else {
                JsonObject parent = s.findInOrg("farm_nodes", "farm_node_id", r.get("parent_id", ""), r.org());
                String childType = parent == null ? null : childType(StubServer.str(parent, "farm_node_type_id"));
                if (childType == null) return StubServer.obj("status", "Nothing can be added under this node");
                id = String.valueOf(s.nextId("farm_nodes", "farm_node_id"));
                node = StubServer.obj("farm_node_id", id, "org_id", r.org(), "farm_node_type_id", childType,
                        "parent_id", StubServer.str(parent, "farm_node_id"), "farm_node_name", "", "crop_type_id", "", "variety_id", "",
                        "block_id", "", "phi", "", "rei", "");
                // A row grows what its block grows.
                if (childType.equals("4")) for (String k : new String[]{"crop_type_id", "variety_id", "block_id", "phi", "rei"}) node.add(k, parent.get(k));
                s.table("farm_nodes").add(node);
            }
            if (r.get("farm_node_name", "").trim().isEmpty()) return StubServer.obj("status", "Please enter a name");
            for (String k : NODE_FIELDS) if (r.get(k) != null) node.addProperty(k, r.get(k).trim());
            if (r.get("growing_area") != null) {
                s.remove("farm_node_areas", "farm_node_id", id);
                if (number(r.get("growing_area")) > 0) s.table("farm_node_areas").add(StubServer.obj("farm_node_id", id, "area", number(r.get("growing_area"))));
            }
            // A block's rows follow its crop, variety and code.
            if (isBlock(node)) {
                for (JsonObject row : s.filter("farm_nodes", "parent_id", id)) {
                    for (String k : new String[]{"crop_type_id", "variety_id", "block_id"}) row.add(k, node.get(k));
                }
            }
            return StubServer.obj("status", "success", "farm_node_id", id, "farm_nodes", Core.farmNodes(s, r.orgId()));
        });

        // A new block with the old one's details takes its place (and its rows); the old block is
        // retired with its history.
        s.route(FARM + "replantFarmNode", r -> {
            String id = r.get("farm_node_id", "");
            JsonObject old = s.findInOrg("farm_nodes", "farm_node_id", id, r.org());
            if (old == null) return StubServer.obj("status", "Farm node " + id + " was not found");
            if (!isBlock(old)) return StubServer.obj("status", "Only blocks can be replanted");
            String newId = String.valueOf(s.nextId("farm_nodes", "farm_node_id"));
            String today = LocalDate.now().format(DATE);
            JsonObject fresh = old.deepCopy();
            fresh.addProperty("farm_node_id", newId);
            fresh.addProperty("replant_farm_node_id", id);
            fresh.addProperty("planting_date", today);
            s.remove("farm_nodes", "farm_node_id", id);
            JsonObject retired = old.deepCopy();
            retired.addProperty("replaced_by", newId);
            retired.addProperty("retired_date", today);
            s.table("retired_farm_nodes").add(retired);
            s.table("farm_nodes").add(fresh);
            for (JsonObject row : s.filter("farm_nodes", "parent_id", id)) row.addProperty("parent_id", newId);
            JsonObject area = s.find("farm_node_areas", "farm_node_id", id);
            if (area != null) s.table("farm_node_areas").add(StubServer.obj("farm_node_id", newId, "area", area.get("area")));
            return StubServer.obj("status", "success", "farm_node_id", newId, "farm_nodes", Core.farmNodes(s, r.orgId()));
        });

        // Deletes the node and everything under it.
        s.route(FARM + "deleteFarmNode", r -> {
            String id = r.get("farm_node_id", "");
            JsonObject node = s.findInOrg("farm_nodes", "farm_node_id", id, r.org());
            if (node == null) return StubServer.obj("status", "Farm node " + id + " was not found");
            if ("2".equals(childType(StubServer.str(node, "farm_node_type_id"))) || StubServer.str(node, "parent_id").isEmpty()) return StubServer.obj("status", "The organisation cannot be deleted");
            List<String> ids = new ArrayList<>();
            ids.add(id);
            for (int i = 0; i < ids.size(); i++) {
                for (JsonObject child : s.filter("farm_nodes", "parent_id", ids.get(i))) ids.add(StubServer.str(child, "farm_node_id"));
            }
            for (String gone : ids) {
                s.remove("farm_nodes", "farm_node_id", gone);
                s.remove("farm_node_areas", "farm_node_id", gone);
            }
            return StubServer.obj("status", "success", "farm_nodes", Core.farmNodes(s, r.orgId()));
        });
    }

    /** The type of a new child: organisation → farm, farm → block, block → row; null for a row. */
    private static String childType(String typeId) {
        switch (typeId) {
            case "1":
            case "7":
                return "2";
            case "2":
            case "5":
            case "6":
            case "8":
                return "3";
            case "3":
            case "9":
                return "4";
            default:
                return null;
        }
    }

    private static boolean isBlock(JsonObject node) {
        return "4".equals(childType(StubServer.str(node, "farm_node_type_id")));
    }

    private static void addTree(StubServer s, JsonObject node, JsonArray out) {
        out.add(nodeRow(s, node));
        List<JsonObject> children = s.filter("farm_nodes", "parent_id", StubServer.str(node, "farm_node_id"));
        children.sort((a, b) -> StubServer.str(a, "farm_node_name").compareToIgnoreCase(StubServer.str(b, "farm_node_name")));
        for (JsonObject child : children) addTree(s, child, out);
    }

    /** A node as the Farm Manager shows it: labels, child count and area (own, else its children's). */
    private static JsonObject nodeRow(StubServer s, JsonObject node) {
        String id = StubServer.str(node, "farm_node_id");
        JsonObject row = node.deepCopy();
        JsonObject type = row(s.find("farm_node_types", "farm_node_type_id", StubServer.str(node, "farm_node_type_id")));
        JsonObject crop = row(s.find("crop_types", "crop_type_id", StubServer.str(node, "crop_type_id")));
        JsonObject variety = row(s.find("varieties", "variety_id", StubServer.str(node, "variety_id")));
        int children = s.filter("farm_nodes", "parent_id", id).size();
        double own = ownAcres(s, id);
        row.addProperty("farm_node_type", StubServer.str(type, "farm_node_type_label"));
        row.addProperty("crop", StubServer.str(crop, "crop_type_label"));
        row.addProperty("variety", StubServer.str(variety, "variety"));
        row.addProperty("child_count", children);
        row.addProperty("has_children", children > 0 ? "1" : "0");
        row.addProperty("growing_area", own > 0 ? format(own) : "");
        double total = totalAcres(s, id);
        row.addProperty("growing_area_converted", total > 0 ? format(total) : "");
        row.addProperty("growing_area_unit_label", "Acres");
        return row;
    }

    private static double ownAcres(StubServer s, String nodeId) {
        JsonObject area = s.find("farm_node_areas", "farm_node_id", nodeId);
        return area == null ? 0 : area.get("area").getAsDouble();
    }

    private static double totalAcres(StubServer s, String nodeId) {
        double own = ownAcres(s, nodeId);
        if (own > 0) return own;
        double sum = 0;
        for (JsonObject child : s.filter("farm_nodes", "parent_id", nodeId)) sum += totalAcres(s, StubServer.str(child, "farm_node_id"));
        return sum;
    }

    // ---- helpers ----

    /** The row itself, or an empty one for a missing row. */
    private static JsonObject row(JsonObject o) {
        return o == null ? new JsonObject() : o;
    }

    /** Newest first by the date under dateKey, then by event id. */
    private static List<JsonObject> newestFirst(List<JsonObject> events, String dateKey) {
        events.sort((a, b) -> {
            LocalDateTime da = dateTime(StubServer.str(a, dateKey));
            LocalDateTime db = dateTime(StubServer.str(b, dateKey));
            int byDate = da == null || db == null ? 0 : db.compareTo(da);
            return byDate != 0 ? byDate : Double.compare(number(StubServer.str(b, "event_id")), number(StubServer.str(a, "event_id")));
        });
        return events;
    }

    /** A "dd-MMM-yyyy HH:mm" (or "dd-MMM-yyyy") text, null when it is neither. */
    private static LocalDateTime dateTime(String text) {
        try {
            return LocalDateTime.parse(text.trim(), DATE_TIME);
        } catch (Exception e) {
            try {
                return LocalDate.parse(text.trim(), DATE).atStartOfDay();
            } catch (Exception e2) {
                return null;
            }
        }
    }

    /** The array under key, also when it was sent as JSON text; empty when missing. */
    private static JsonArray array(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        try {
            if (v != null && v.isJsonPrimitive()) v = JsonParser.parseString(v.getAsString());
        } catch (Exception e) {
            v = null;
        }
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Up to two decimals, without trailing zeros: 2.5, 3, 0.33. */
    private static String format(double value) {
        return java.math.BigDecimal.valueOf(Math.round(value * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    private static String unitLabel(StubServer s, String unitId) {
        return StubServer.str(row(s.find("units", "unit_id", unitId)), "unit_label").replace("&#176;", "\u00B0");
    }

    /** A unit's conversion field (per_acre, litres); 1 for an unknown unit. */
    private static double unitFactor(StubServer s, String unitId, String field) {
        JsonObject unit = s.find("units", "unit_id", unitId);
        return unit != null && unit.has(field) ? unit.get(field).getAsDouble() : 1;
    }

}
