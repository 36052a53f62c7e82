/*
 * Server stand-in, work schedule area: the punch clock (badge look-up, punches of an employee or a
 * whole work crew, bulk punches, kiosk), activities with their blocks and equipment, lunches,
 * work-crew switches, and the work-crew time tracker (batch punches and punch adjustments).
 *
 * State:
 * - "employees" and "workcrews" (seeded by Core). A crew lists its members in "contact_ids" and
 *   its leader in "leader_contact_id"; a crew with a "work_schedule" {"start": "HH:mm", "end":
 *   "HH:mm"} has scheduled working hours. A crew switch moves the contact between the lists.
 * - "punches": {punch_id, org_id, contact_id, punch_in_ts, punch_out_ts (0 while punched in)}.
 *   The punch_id is the "payroll schedule contact id" that the tracker adjusts.
 * - "activity_schedules": {activity_schedule_id, org_id, contact_id, workcrew_id (one of the two
 *   is 0), activity_type_id, category_id, farm_node_id ("" for none), start_ts, end_ts (0 while
 *   running), aEquipment [{equipment_id, equipment_name, quantity}]}.
 * - "lunches" and "workcrew_switches": what was recorded, for the record.
 * - Lists: "activity_types" {activity_type_id, label}, "activity_categories" {category_id, label},
 *   "equipment" {equipment_id, equipment_name}, each with org_id.
 * Times are epoch seconds.
 *
 * Punch rules (the error types of the app's PunchError): a punch that would fall before the
 * contact's last punch in or out is refused (IN_/OUT_MAX_*_VIOLATION); punching in someone who is
 * in first punches them out (AUTO_PUNCH_OUT_WARN); punching out someone who is out first punches
 * them in at their last punch out, or just before when they have no punches (AUTO_PUNCH_IN_WARN*).
 * The AUTO_* warnings come back with the punch made. Punching out ends the contact's running
 * activities.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkSchedule {

    private static final String P = "/croptracker/workschedule/action/";
    /** The date text of the work-crew tracker, read and written in the default locale as the app does. */
    private static final String TRACKER_DATE = "MMMM d, yyyy, hh:mm a";

    static void register(final StubServer s) {
        s.route(P + "getEmployeePunchStatus", r -> {
            String code = r.get("employeeCode", "").trim();
            JsonObject emp = null;
            for (JsonObject e : employees(s, r)) {
                if (StubServer.str(e, "employee_number").equals(code)) emp = e;
            }
            if (emp == null) return StubServer.obj("status", "error", "message", "No employee has the badge code \"" + code + "\".");
            int contactId = id(emp, "contact_id");
            // The crews the employee leads: ScanBadge offers to act on one of them instead.
            JsonArray crews = new JsonArray();
            for (JsonObject crew : crews(s, r)) {
                if (id(crew, "leader_contact_id") == contactId) {
                    crews.add(StubServer.obj("workcrew_id", id(crew, "workcrew_id"), "workcrew_name", StubServer.str(crew, "workcrew_name"),
                            "workcrew_punch_status", crewIsIn(s, crew) ? "in" : "out"));
                }
            }
            return StubServer.obj("status", "ok", "employee_name", name(emp), "contact_id", contactId,
                    "employee_punch_status", openPunch(s, contactId) != null ? "in" : "out", "workcrews", crews);
        });

        s.route(P + "punchEmployee", r -> {
            JsonObject emp = employee(s, r, r.get("contact_id", ""));
            if (emp == null) return StubServer.obj("exception", "Employee " + r.get("contact_id") + " was not found");
            JsonObject error = punch(s, r, id(emp, "contact_id"), "in".equals(r.get("punch_direction")), r.getInt("timestamp", 0));
            return error == null ? StubServer.obj("status", "success") : StubServer.obj("status", "error", "error", named(error, "name", emp));
        });

        // Punches every member who is not already that way; the reply carries the first refusal,
        // else the first warning.
        s.route(P + "punchWorkcrew", r -> {
            JsonObject crew = crew(s, r, r.get("workcrew_id", ""));
            if (crew == null) return StubServer.obj("exception", "Work crew " + r.get("workcrew_id") + " was not found");
            boolean in = "in".equals(r.get("punch_direction"));
            long t = r.getInt("timestamp", 0);
            JsonObject reported = null;
            for (JsonObject emp : members(s, r, crew)) {
                int contactId = id(emp, "contact_id");
                if ((openPunch(s, contactId) != null) == in) continue;
                JsonObject error = punch(s, r, contactId, in, t);
                if (error != null && (reported == null || isWarning(reported) && !isWarning(error))) reported = named(error, "name", emp);
            }
            if (!in) endRunningActivities(s, "workcrew_id", id(crew, "workcrew_id"), t);
            return reported == null ? StubServer.obj("status", "success") : StubServer.obj("status", "error", "error", reported);
        });

        s.route(P + "getActivitiesScreen", r -> {
            JsonObject out = new JsonObject();
            String[] subject = subject(r);
            if (subject == null) return StubServer.obj("exception", "A contact_id or workcrew_id is required");
            if (subject[0].equals("contact_id")) {
                JsonObject emp = employee(s, r, subject[1]);
                if (emp == null) return StubServer.obj("exception", "Employee " + subject[1] + " was not found");
                JsonObject last = lastPunch(s, id(emp, "contact_id"));
                out.addProperty("title", name(emp));
                out.addProperty("punch_in_timestamp", last == null ? 0 : lng(last, "punch_in_ts"));
                out.addProperty("punch_out_timestamp", last == null ? 0 : lng(last, "punch_out_ts"));
                JsonObject current = crewOf(s, r, id(emp, "contact_id"));
                out.addProperty("workcrew_id", current == null ? "" : StubServer.str(current, "workcrew_id"));
            } else {
                JsonObject crew = crew(s, r, subject[1]);
                if (crew == null) return StubServer.obj("exception", "Work crew " + subject[1] + " was not found");
                // In while any member is in, since the earliest open punch; else the crew's last punch.
                long in = 0, lastIn = 0, lastOut = 0;
                for (JsonObject emp : members(s, r, crew)) {
                    JsonObject open = openPunch(s, id(emp, "contact_id"));
                    if (open != null && (in == 0 || lng(open, "punch_in_ts") < in)) in = lng(open, "punch_in_ts");
                    JsonObject last = lastPunch(s, id(emp, "contact_id"));
                    if (last != null) {
                        lastIn = Math.max(lastIn, lng(last, "punch_in_ts"));
                        lastOut = Math.max(lastOut, lng(last, "punch_out_ts"));
                    }
                }
                out.addProperty("title", StubServer.str(crew, "workcrew_name"));
                out.addProperty("punch_in_timestamp", in != 0 ? in : lastIn);
                out.addProperty("punch_out_timestamp", in != 0 ? 0 : lastOut);
                out.addProperty("workcrew_id", StubServer.str(crew, "workcrew_id"));
            }
            JsonArray activities = new JsonArray();
            for (JsonObject a : activities(s, subject[0], Integer.parseInt(subject[1]))) activities.add(activityRow(s, a));
            out.add("activities", activities);
            JsonObject crews = new JsonObject();
            for (JsonObject crew : crews(s, r)) crews.addProperty(StubServer.str(crew, "workcrew_id"), StubServer.str(crew, "workcrew_name"));
            out.add("workcrews", crews);
            return out;
        });

        s.route(P + "stopActivity", r -> {
            JsonObject a = activity(s, r, r.get("activityScheduleId", ""));
            long end = r.getInt("end_ts", 0);
            if (a == null) return error("This activity was not found. It may have been deleted.");
            if (lng(a, "end_ts") != 0) return error("This activity was already stopped.");
            if (end < lng(a, "start_ts")) return error("An activity cannot stop before it started.");
            a.addProperty("end_ts", end);
            return StubServer.obj("status", "success");
        });

        s.route(P + "deleteActivity", r -> {
            JsonObject a = activity(s, r, r.get("activityScheduleId", ""));
            if (a == null) return error("This activity was not found. It may have been deleted already.");
            s.table("activity_schedules").remove(a);
            return StubServer.obj("status", "success");
        });

        s.route(P + "recordLunch", r -> {
            String[] subject = subject(r);
            double minutes;
            try {
                minutes = Double.parseDouble(r.get("duration", ""));
            } catch (NumberFormatException e) {
                return error("The lunch duration must be a number of minutes.");
            }
            if (subject == null) return error("A contact_id or workcrew_id is required.");
            if (minutes <= 0) return error("The lunch duration must be more than 0 minutes.");
            recordLunch(s, r, subject[0], Integer.parseInt(subject[1]), r.getInt("start_ts", 0), minutes);
            return StubServer.obj("status", "success");
        });

        s.route(P + "switchWorkcrews", r -> {
            JsonObject emp = employee(s, r, r.get("contact_id", ""));
            JsonObject to = crew(s, r, r.get("workcrew_id", ""));
            if (emp == null) return error("Employee " + r.get("contact_id") + " was not found.");
            if (to == null) return error("Please choose a work crew.");
            int contactId = id(emp, "contact_id");
            JsonObject from = crewOf(s, r, contactId);
            for (JsonObject crew : crews(s, r)) {
                JsonArray ids = crew.getAsJsonArray("contact_ids");
                for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsInt() == contactId) ids.remove(i);
            }
            to.getAsJsonArray("contact_ids").add(contactId);
            s.table("workcrew_switches").add(StubServer.obj("org_id", String.valueOf(r.orgId()), "contact_id", contactId,
                    "from_workcrew_id", from == null ? 0 : id(from, "workcrew_id"), "workcrew_id", id(to, "workcrew_id"),
                    "switch_ts", r.getInt("switch_ts", 0)));
            return StubServer.obj("status", "success");
        });

        s.route(P + "getRecordActivityScreen", r -> {
            JsonObject form = lists(s, r);
            JsonObject crew = crew(s, r, r.get("workcrew_id", ""));
            form.addProperty("hasWorkSchedule", crew != null && crew.has("work_schedule"));
            form.add("employees", contacts(s, r));
            return form;
        });

        s.route(P + "getEmployees", r -> contacts(s, r));

        s.route(P + "recordActivity", r -> {
            String[] subject = subject(r);
            if (subject == null) return error("A contact_id or workcrew_id is required.");
            List<String> blocks = new ArrayList<>();
            for (JsonElement e : jsonArray(r, "aFarmNodeData")) blocks.add(StubServer.str(e.getAsJsonObject(), "farm_node_id"));
            long start = r.getInt("start_ts", 0);
            long end = r.getInt("end_ts", 0);
            if (blocks.size() > 1 && end == 0) return error("An end time is needed to share the time between several blocks.");
            if (end != 0 && end < start) return error("The end time cannot be before the start time.");
            JsonObject crew = subject[0].equals("workcrew_id") ? crew(s, r, subject[1]) : null;
            if (blocks.size() > 1 && "1".equals(r.get("useWorkschedule")) && crew != null && crew.has("work_schedule")) {
                // The time is shared within the crew's scheduled hours of that day.
                JsonObject schedule = crew.getAsJsonObject("work_schedule");
                start = Math.max(start, atTime(start, StubServer.str(schedule, "start")));
                end = Math.min(end, atTime(start, StubServer.str(schedule, "end")));
                if (end <= start) return error("The chosen times fall outside the crew's work schedule.");
            }
            if (blocks.isEmpty()) blocks.add("");
            if (end == 0) endRunningActivities(s, subject[0], Integer.parseInt(subject[1]), start);
            // One schedule per block, the time shared out evenly and in the order given.
            for (int i = 0; i < blocks.size(); i++) {
                long from = end == 0 ? start : start + (end - start) * i / blocks.size();
                long to = end == 0 ? 0 : start + (end - start) * (i + 1) / blocks.size();
                addActivity(s, r, subject[0], Integer.parseInt(subject[1]), r.get("activity_type_id", ""), r.get("category_id", ""),
                        blocks.get(i), from, to, equipment(r));
            }
            return StubServer.obj("status", "success");
        });

        s.route(P + "getEditActivityScreen", r -> {
            JsonObject a = activity(s, r, r.get("activityScheduleId", ""));
            if (a == null) return StubServer.obj("exception", "Activity " + r.get("activityScheduleId") + " was not found");
            JsonObject schedule = a.deepCopy();
            if (StubServer.str(a, "farm_node_id").isEmpty()) schedule.remove("farm_node_id");
            // end_ts is left out while the activity runs, so the screen keeps it open.
            if (lng(a, "end_ts") == 0) schedule.remove("end_ts");
            JsonObject form = lists(s, r);
            form.add("activitySchedule", schedule);
            return form;
        });

        s.route(P + "updateActivity", r -> {
            JsonObject in = r.json("activitySchedule").getAsJsonObject();
            JsonObject a = activity(s, r, StubServer.str(in, "activity_schedule_id"));
            if (a == null) return error("This activity was not found. It may have been deleted.");
            long start = lng(in, "start_ts");
            long end = lng(in, "end_ts");
            if (end != 0 && end < start) return error("The end time cannot be before the start time.");
            a.addProperty("category_id", StubServer.str(in, "category_id"));
            a.addProperty("activity_type_id", StubServer.str(in, "activity_type_id"));
            a.addProperty("farm_node_id", StubServer.str(in, "farm_node_id"));
            a.addProperty("start_ts", start);
            a.addProperty("end_ts", end);
            a.add("aEquipment", equipment(r));
            return StubServer.obj("status", "success");
        });

        // Punches in those who are out at start_ts; every employee whose punch stands then ends
        // their running activity and starts the given one, when one is given.
        s.route(P + "bulkPunchIn", r -> {
            long start = r.getInt("start_ts", 0);
            String activityType = r.get("activity_type_id", "");
            String block = "null".equals(r.get("farm_node_id")) ? "" : r.get("farm_node_id", "");
            JsonArray errors = new JsonArray();
            for (JsonElement e : jsonArray(r, "employees")) {
                JsonObject emp = employee(s, r, e.getAsString());
                if (emp == null) continue;
                int contactId = id(emp, "contact_id");
                if (openPunch(s, contactId) == null) {
                    JsonObject error = punch(s, r, contactId, true, start);
                    if (error != null) errors.add(named(error, "name", emp));
                    if (error != null && !isWarning(error)) continue;
                }
                if (!activityType.isEmpty()) {
                    endRunningActivities(s, "contact_id", contactId, start);
                    addActivity(s, r, "contact_id", contactId, activityType, r.get("category_id", ""), block, start, 0, equipment(r));
                }
            }
            return errors.size() == 0 ? StubServer.obj("status", "success") : StubServer.obj("status", "error", "errors", errors);
        });

        s.route(P + "bulkPunchOut", r -> {
            long t = r.getInt("punch_out_ts", 0);
            long lunchStart = r.getInt("lunch_start_ts", 0);
            double lunchMinutes = 0;
            try {
                lunchMinutes = Double.parseDouble(r.get("lunch_duration", ""));
            } catch (NumberFormatException ignored) {
            }
            JsonArray errors = new JsonArray();
            for (JsonElement e : jsonArray(r, "employees")) {
                JsonObject emp = employee(s, r, e.getAsString());
                if (emp == null) continue;
                int contactId = id(emp, "contact_id");
                JsonObject error = punch(s, r, contactId, false, t);
                if (error != null) errors.add(named(error, "name", emp));
                // The lunch is kept only with a punch out that stands.
                if (lunchStart != 0 && lunchMinutes > 0 && (error == null || isWarning(error))) {
                    recordLunch(s, r, "contact_id", contactId, lunchStart, lunchMinutes);
                }
            }
            return errors.size() == 0 ? StubServer.obj("status", "success") : StubServer.obj("status", "error", "errors", errors);
        });

        // ---- work-crew time tracker ----

        s.route(P + "getWorkcrews", r -> {
            JsonObject out = new JsonObject();
            for (JsonObject crew : crews(s, r)) out.addProperty(StubServer.str(crew, "workcrew_id"), StubServer.str(crew, "workcrew_name"));
            return out;
        });

        s.route(P + "getWorkcrewEmployeeList", r -> {
            JsonObject out = new JsonObject();
            JsonObject crew = crew(s, r, r.get("workCrewId", ""));
            if (crew == null) return out;
            SimpleDateFormat sdf = new SimpleDateFormat(TRACKER_DATE);
            for (JsonObject emp : members(s, r, crew)) {
                int contactId = id(emp, "contact_id");
                JsonObject last = lastPunch(s, contactId);
                JsonObject row = StubServer.obj("contact_id", String.valueOf(contactId), "first_name", StubServer.str(emp, "first_name"),
                        "last_name", StubServer.str(emp, "last_name"), "employee_number", StubServer.str(emp, "employee_number"),
                        "punch_in", last == null ? "" : sdf.format(new Date(lng(last, "punch_in_ts") * 1000)),
                        "punch_out", last == null || lng(last, "punch_out_ts") == 0 ? "" : sdf.format(new Date(lng(last, "punch_out_ts") * 1000)),
                        "punched_in", last != null && lng(last, "punch_out_ts") == 0,
                        "payroll_schedule_contact_id", last == null ? "" : StubServer.str(last, "punch_id"));
                out.add(String.valueOf(contactId), row);
            }
            return out;
        });

        s.route(P + "punchInContacts", r -> punchContacts(s, r, true));
        s.route(P + "punchOutContacts", r -> punchContacts(s, r, false));
        s.route(P + "adjustContactPunchIn", r -> adjustPunch(s, r, true));
        s.route(P + "adjustContactPunchOut", r -> adjustPunch(s, r, false));
    }

    /** aContacts {contactId: date text}: one result per contact, the error (or warning) when there is one. */
    private static Object punchContacts(StubServer s, StubServer.Req r, boolean in) throws Exception {
        JsonObject out = new JsonObject();
        SimpleDateFormat sdf = new SimpleDateFormat(TRACKER_DATE);
        for (java.util.Map.Entry<String, JsonElement> entry : r.json("aContacts").getAsJsonObject().entrySet()) {
            JsonObject emp = employee(s, r, entry.getKey());
            if (emp == null) continue;
            long t = sdf.parse(entry.getValue().getAsString()).getTime() / 1000;
            JsonObject error = punch(s, r, id(emp, "contact_id"), in, t);
            out.add(entry.getKey(), error == null ? StubServer.obj("result", "success")
                    : StubServer.obj("error", named(error, "contact_name", emp)));
        }
        return out;
    }

    /**
     * Moves one punch record's punch in or out. A punch in may not move before the contact's
     * previous punch, nor after its own punch out; a punch out may not move before its punch in.
     * Moving the punch out of an open record punches the contact out.
     */
    private static Object adjustPunch(StubServer s, StubServer.Req r, boolean in) throws Exception {
        JsonObject emp = employee(s, r, r.get("contactId", ""));
        JsonObject punch = s.find("punches", "punch_id", r.get("payrollScheduleContactId", ""));
        if (emp == null || punch == null || id(punch, "contact_id") != id(emp, "contact_id")) {
            return StubServer.obj("exception", "This punch record was not found");
        }
        long t = new SimpleDateFormat(TRACKER_DATE).parse(r.get("time", "")).getTime() / 1000;
        JsonObject error = null;
        if (in) {
            long previous = 0;
            for (JsonObject p : s.filter("punches", "contact_id", StubServer.str(punch, "contact_id"))) {
                if (p != punch && lng(p, "punch_in_ts") < lng(punch, "punch_in_ts")) {
                    previous = Math.max(previous, Math.max(lng(p, "punch_in_ts"), lng(p, "punch_out_ts")));
                }
            }
            if (t < previous) error = punchError(PunchType.ADJUST_MAX_START_TS_VIOLATION, t, previous);
            else if (lng(punch, "punch_out_ts") != 0 && t > lng(punch, "punch_out_ts")) {
                error = punchError(PunchType.IN_MAX_END_TS_VIOLATION, t, lng(punch, "punch_out_ts"));
            } else punch.addProperty("punch_in_ts", t);
        } else if (t < lng(punch, "punch_in_ts")) {
            error = punchError(PunchType.OUT_MAX_START_TS_VIOLATION, t, lng(punch, "punch_in_ts"));
        } else {
            if (lng(punch, "punch_out_ts") == 0) endRunningActivities(s, "contact_id", id(emp, "contact_id"), t);
            punch.addProperty("punch_out_ts", t);
        }
        if (error != null) return StubServer.obj("error", named(error, "contact_name", emp));
        return StubServer.obj("result", "success", "message", (in ? "Punch in" : "Punch out") + " of " + name(emp) + " adjusted");
    }

    private enum PunchType {
        IN_MAX_START_TS_VIOLATION, IN_MAX_END_TS_VIOLATION, AUTO_PUNCH_OUT_WARN, OUT_MAX_START_TS_VIOLATION,
        OUT_MAX_END_TS_VIOLATION, AUTO_PUNCH_IN_WARN, AUTO_PUNCH_IN_WARN_NO_RECORDS, ADJUST_MAX_START_TS_VIOLATION
    }

    /** Punches a contact in or out at t by the rules above; null when it went through cleanly. */
    private static JsonObject punch(StubServer s, StubServer.Req r, int contactId, boolean in, long t) {
        JsonObject open = openPunch(s, contactId);
        JsonObject last = lastPunch(s, contactId);
        if (in) {
            if (last != null && t < lng(last, "punch_in_ts")) return punchError(PunchType.IN_MAX_START_TS_VIOLATION, t, lng(last, "punch_in_ts"));
            if (open != null) {
                closePunch(s, open, t);
                addPunch(s, r, contactId, t, 0);
                return punchError(PunchType.AUTO_PUNCH_OUT_WARN, t, lng(open, "punch_in_ts"));
            }
            if (last != null && t < lng(last, "punch_out_ts")) return punchError(PunchType.IN_MAX_END_TS_VIOLATION, t, lng(last, "punch_out_ts"));
            addPunch(s, r, contactId, t, 0);
            return null;
        }
        if (open != null) {
            if (t < lng(open, "punch_in_ts")) return punchError(PunchType.OUT_MAX_START_TS_VIOLATION, t, lng(open, "punch_in_ts"));
            closePunch(s, open, t);
            return null;
        }
        if (last == null) {
            addPunch(s, r, contactId, t - 1, t);
            return punchError(PunchType.AUTO_PUNCH_IN_WARN_NO_RECORDS, t, t - 1);
        }
        if (t < lng(last, "punch_out_ts")) return punchError(PunchType.OUT_MAX_END_TS_VIOLATION, t, lng(last, "punch_out_ts"));
        addPunch(s, r, contactId, lng(last, "punch_out_ts"), t);
        return punchError(PunchType.AUTO_PUNCH_IN_WARN, t, lng(last, "punch_out_ts"));
    }

    private static JsonObject punchError(PunchType type, long time, long constrTime) {
        return StubServer.obj("error", type.name(), "time", time, "constr_time", constrTime);
    }

    private static boolean isWarning(JsonObject error) {
        return StubServer.str(error, "error").startsWith("AUTO_");
    }

    /** The error with the employee's name under nameKey ("name" for the punch clock, "contact_name" for the tracker). */
    private static JsonObject named(JsonObject error, String nameKey, JsonObject emp) {
        error.addProperty(nameKey, name(emp));
        return error;
    }

    private static void addPunch(StubServer s, StubServer.Req r, int contactId, long in, long out) {
        s.table("punches").add(StubServer.obj("punch_id", s.nextId("punches", "punch_id"), "org_id", String.valueOf(r.orgId()),
                "contact_id", contactId, "punch_in_ts", in, "punch_out_ts", out));
    }

    private static void closePunch(StubServer s, JsonObject punch, long t) {
        punch.addProperty("punch_out_ts", t);
        endRunningActivities(s, "contact_id", id(punch, "contact_id"), t);
    }

    private static JsonObject openPunch(StubServer s, int contactId) {
        for (JsonObject p : s.filter("punches", "contact_id", String.valueOf(contactId))) {
            if (lng(p, "punch_out_ts") == 0) return p;
        }
        return null;
    }

    /** The contact's latest punch (by punch in), or null. */
    private static JsonObject lastPunch(StubServer s, int contactId) {
        JsonObject last = null;
        for (JsonObject p : s.filter("punches", "contact_id", String.valueOf(contactId))) {
            if (last == null || lng(p, "punch_in_ts") >= lng(last, "punch_in_ts")) last = p;
        }
        return last;
    }

    private static boolean crewIsIn(StubServer s, JsonObject crew) {
        for (JsonElement e : crew.getAsJsonArray("contact_ids")) {
            if (openPunch(s, e.getAsInt()) != null) return true;
        }
        return false;
    }

    // ---- activities and lunches ----

    /** The running activities of a contact or crew end at t (not before they started). */
    private static void endRunningActivities(StubServer s, String key, int id, long t) {
        for (JsonObject a : activities(s, key, id)) {
            if (lng(a, "end_ts") == 0) a.addProperty("end_ts", Math.max(t, lng(a, "start_ts")));
        }
    }

    private static void addActivity(StubServer s, StubServer.Req r, String key, int id, String activityTypeId, String categoryId,
                                    String farmNodeId, long start, long end, JsonArray equipment) {
        JsonObject a = StubServer.obj("activity_schedule_id", s.nextId("activity_schedules", "activity_schedule_id"),
                "org_id", String.valueOf(r.orgId()), "contact_id", key.equals("contact_id") ? id : 0,
                "workcrew_id", key.equals("workcrew_id") ? id : 0, "activity_type_id", activityTypeId, "category_id", categoryId,
                "farm_node_id", farmNodeId, "start_ts", start, "end_ts", end);
        a.add("aEquipment", equipment);
        s.table("activity_schedules").add(a);
    }

    /** A contact's or crew's activities, oldest first. */
    private static List<JsonObject> activities(StubServer s, String key, int id) {
        List<JsonObject> out = s.filter("activity_schedules", key, String.valueOf(id));
        out.sort((a, b) -> Long.compare(lng(a, "start_ts"), lng(b, "start_ts")));
        return out;
    }

    /** One activity of the request's contact or crew, by its id; null when it is someone else's. */
    private static JsonObject activity(StubServer s, StubServer.Req r, String activityScheduleId) {
        JsonObject a = s.find("activity_schedules", "activity_schedule_id", activityScheduleId);
        String[] subject = subject(r);
        if (a == null || !StubServer.str(a, "org_id").equals(String.valueOf(r.orgId()))) return null;
        return subject == null || StubServer.str(a, subject[0]).equals(subject[1]) ? a : null;
    }

    /** An activity as the activity screen lists it; end_ts is left out while it runs. */
    private static JsonObject activityRow(StubServer s, JsonObject a) {
        boolean crewRow = id(a, "contact_id") == 0;
        JsonObject row = StubServer.obj("label", s.label("activity_types", "activity_type_id", StubServer.str(a, "activity_type_id"), "label"),
                "category_id", StubServer.str(a, "category_id"),
                "category_label", s.label("activity_categories", "category_id", StubServer.str(a, "category_id"), "label"),
                "activity_type_id", StubServer.str(a, "activity_type_id"),
                crewRow ? "activity_workcrew_schedule_id" : "activity_schedule_contact_id", StubServer.str(a, "activity_schedule_id"),
                "farm_node_id", StubServer.str(a, "farm_node_id"),
                "farm_node_name", s.label("farm_nodes", "farm_node_id", StubServer.str(a, "farm_node_id"), "farm_node_name"),
                "start_ts", lng(a, "start_ts"));
        if (lng(a, "end_ts") != 0) row.addProperty("end_ts", lng(a, "end_ts"));
        return row;
    }

    /**
     * Records a break of a contact or crew and cuts it out of the activities it overlaps: an
     * activity running across it is split in two, one inside it is dropped.
     */
    private static void recordLunch(StubServer s, StubServer.Req r, String key, int id, long start, double minutes) {
        long end = start + Math.round(minutes * 60);
        s.table("lunches").add(StubServer.obj("lunch_id", s.nextId("lunches", "lunch_id"), "org_id", String.valueOf(r.orgId()),
                "contact_id", key.equals("contact_id") ? id : 0, "workcrew_id", key.equals("workcrew_id") ? id : 0,
                "start_ts", start, "duration", minutes, "end_ts", end));
        for (JsonObject a : activities(s, key, id)) {
            long aStart = lng(a, "start_ts"), aEnd = lng(a, "end_ts");
            if (aStart >= end || (aEnd != 0 && aEnd <= start)) continue;
            boolean before = aStart < start, after = aEnd == 0 || aEnd > end;
            if (before && after) {
                JsonObject rest = a.deepCopy();
                rest.addProperty("activity_schedule_id", s.nextId("activity_schedules", "activity_schedule_id"));
                rest.addProperty("start_ts", end);
                s.table("activity_schedules").add(rest);
                a.addProperty("end_ts", start);
            } else if (before) {
                a.addProperty("end_ts", start);
            } else if (after) {
                a.addProperty("start_ts", end);
            } else {
                s.table("activity_schedules").remove(a);
            }
        }
    }

    /** The category, activity and equipment lists of the activity forms. */
    private static JsonObject lists(StubServer s, StubServer.Req r) {
        return StubServer.obj("aCategories", labels(s, r, "activity_categories", "category_id", "label"),
                "aActivities", labels(s, r, "activity_types", "activity_type_id", "label"),
                "aEquipment", labels(s, r, "equipment", "equipment_id", "equipment_name"));
    }

    /** The form's "equipment" (the app's SpinnerListItem array {id, item}) as stored aEquipment. */
    private static JsonArray equipment(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : jsonArray(r, "equipment")) {
            JsonObject item = e.getAsJsonObject();
            out.add(StubServer.obj("equipment_id", StubServer.str(item, "id"), "equipment_name", StubServer.str(item, "item"), "quantity", "1"));
        }
        return out;
    }

    // ---- employees and crews ----

    private static List<JsonObject> employees(StubServer s, StubServer.Req r) {
        return s.filter("employees", "org_id", String.valueOf(r.orgId()));
    }

    private static JsonObject employee(StubServer s, StubServer.Req r, String contactId) {
        for (JsonObject e : employees(s, r)) if (StubServer.str(e, "contact_id").equals(contactId)) return e;
        return null;
    }

    private static List<JsonObject> crews(StubServer s, StubServer.Req r) {
        return s.filter("workcrews", "org_id", String.valueOf(r.orgId()));
    }

    private static JsonObject crew(StubServer s, StubServer.Req r, String workcrewId) {
        for (JsonObject c : crews(s, r)) if (StubServer.str(c, "workcrew_id").equals(workcrewId)) return c;
        return null;
    }

    /** The crew the contact is in now, or null. */
    private static JsonObject crewOf(StubServer s, StubServer.Req r, int contactId) {
        for (JsonObject c : crews(s, r)) {
            for (JsonElement e : c.getAsJsonArray("contact_ids")) if (e.getAsInt() == contactId) return c;
        }
        return null;
    }

    private static List<JsonObject> members(StubServer s, StubServer.Req r, JsonObject crew) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : crew.getAsJsonArray("contact_ids")) {
            JsonObject emp = employee(s, r, e.getAsString());
            if (emp != null) out.add(emp);
        }
        return out;
    }

    private static String name(JsonObject emp) {
        return (StubServer.str(emp, "first_name") + " " + StubServer.str(emp, "last_name")).trim();
    }

    /**
     * The org's employees as the app caches them: last punch and the latest activity (times 0
     * when none), scanned by employee_number.
     */
    private static JsonArray contacts(StubServer s, StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject emp : employees(s, r)) {
            int contactId = id(emp, "contact_id");
            JsonObject last = lastPunch(s, contactId);
            List<JsonObject> activities = activities(s, "contact_id", contactId);
            JsonObject activity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            out.add(StubServer.obj("contact_id", contactId, "employee_number", StubServer.str(emp, "employee_number"),
                    "first_name", StubServer.str(emp, "first_name"), "last_name", StubServer.str(emp, "last_name"),
                    "punchInTs", last == null ? 0 : lng(last, "punch_in_ts"), "punchOutTs", last == null ? 0 : lng(last, "punch_out_ts"),
                    "activityStartTs", activity == null ? 0 : lng(activity, "start_ts"),
                    "activityEndTs", activity == null ? 0 : lng(activity, "end_ts"),
                    "activityName", activity == null ? "" : s.label("activity_types", "activity_type_id", StubServer.str(activity, "activity_type_id"), "label"),
                    "farmNodeName", activity == null ? "" : s.label("farm_nodes", "farm_node_id", StubServer.str(activity, "farm_node_id"), "farm_node_name")));
        }
        return out;
    }

    // ---- small helpers ----

    /** {"contact_id", id} or {"workcrew_id", id} from the request (the contact first), or null. */
    private static String[] subject(StubServer.Req r) {
        if (r.getInt("contact_id", 0) != 0) return new String[]{"contact_id", String.valueOf(r.getInt("contact_id", 0))};
        if (r.getInt("workcrew_id", 0) != 0) return new String[]{"workcrew_id", String.valueOf(r.getInt("workcrew_id", 0))};
        return null;
    }

    private static Object error(String message) {
        return StubServer.obj("status", "error", "message", message);
    }

    private static JsonObject labels(StubServer s, StubServer.Req r, String table, String idKey, String labelKey) {
        JsonObject out = new JsonObject();
        for (JsonObject row : s.filter(table, "org_id", String.valueOf(r.orgId()))) {
            out.addProperty(StubServer.str(row, idKey), StubServer.str(row, labelKey));
        }
        return out;
    }

    private static JsonArray jsonArray(StubServer.Req r, String name) {
        try {
            JsonElement e = r.json(name);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (Exception ex) {
            return new JsonArray();
        }
    }

    /** The day of t at "HH:mm", in seconds. */
    private static long atTime(long t, String hoursMinutes) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000);
        String[] hm = hoursMinutes.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static int id(JsonObject o, String key) {
        return (int) lng(o, key);
    }

    /** A field as a whole number; 0 when missing, empty or not a number (e.g. the text "null"). */
    private static long lng(JsonObject o, String key) {
        try {
            return (long) Double.parseDouble(StubServer.str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
