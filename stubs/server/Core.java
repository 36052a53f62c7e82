/*
 * Server stand-in, core area: version check, login and sessions, dashboard, organisations,
 * registration, addresses, event deletion, cloud printers, device RFID tags.
 *
 * Conventions for the other area files:
 * - Every table whose name ends in "_events" holds events; each row carries "event_id" and
 *   "org_id". Event ids are unique across all of them: take new ones from nextEventId(s).
 *   deleteEvent removes the row from whichever of these tables holds it, with the event's own
 *   earmarks, inputs, outputs, pallets and masters, and frees the tags on its earmarks.
 * - Rows carry "org_id"; read the current org with r.orgId().
 * - farmNodes(s, orgId) gives an org's farm nodes in the shape of the login reply's "farm_nodes".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class Core {

    static void register(final StubServer s) {
        s.publicRoute("/croptracker/public/action/isAppUpToDate", r -> {
            String installed = r.get("versionInstalled");
            if (installed == null) return StubServer.obj("error", "versionInstalled is required");
            boolean allowed = s.find("app_versions", "version_code", installed) != null;
            return StubServer.obj("isUpToDate", allowed, "allowedVersions", s.table("app_versions"));
        });

        s.publicRoute("/croptracker/action/login", r -> {
            JsonObject user = findUser(s, r.get("username", ""));
            if (user == null || !StubServer.str(user, "password").equals(r.get("password"))) {
                return StubServer.obj("isLoggedIn", false, "message", "invalid username password supplied");
            }
            int orgId = Integer.parseInt(StubServer.str(user, "default_org_id"));
            r.login(user, orgId);
            return StubServer.obj("isLoggedIn", true, "defaultOrgId", String.valueOf(orgId),
                    "userId", StubServer.str(user, "usr_id"), "farm_nodes", farmNodes(s, orgId));
        });

        s.route("/croptracker/croptracker/action/getDashboardList", r -> {
            JsonObject member = membership(s, r.session.user, r.orgId());
            return member == null ? new JsonArray() : permissions(s, member);
        });

        s.route("/croptracker/action/getOrgList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : s.filter("org_users", "usr_id", StubServer.str(r.session.user, "usr_id"))) {
                JsonObject org = s.find("orgs", "org_id", StubServer.str(m, "org_id"));
                out.add(StubServer.obj("org_id", StubServer.str(org, "org_id"), "org_name", StubServer.str(org, "org_name")));
            }
            JsonArray page = new JsonArray();
            for (int i = r.getInt("start", 0); i < out.size(); i++) page.add(out.get(i));
            return page;
        });

        s.route("/croptracker/croptracker/action/switchAccounts", r -> {
            int orgId = r.getInt("org_id", 0);
            if (membership(s, r.session.user, orgId) == null) {
                return StubServer.obj("exception", "You are not a member of organisation " + orgId);
            }
            r.session.orgId = orgId;
            return StubServer.obj("org_id", String.valueOf(orgId), "farm_nodes", farmNodes(s, orgId));
        });

        s.publicRoute("/user/register/action/getRegistrationForm", r -> {
            JsonObject form = countriesAndRegions(s);
            JsonArray packages = new JsonArray();
            for (JsonElement e : s.table("packages")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("permissions");
                packages.add(p);
            }
            form.add("packages", packages);
            form.add("selectedPackage", s.db.get("default_package"));
            return form;
        });

        s.publicRoute("/user/register/action/insertRegistration", r -> {
            JsonObject in = r.json("registration").getAsJsonObject();
            JsonObject errors = new JsonObject();
            String email = StubServer.str(in, "email").trim();
            if (!email.contains("@")) errors.addProperty("email", "Please enter a valid email address");
            else if (findUser(s, email) != null) errors.addProperty("email", "An account already exists for " + email);
            if (StubServer.str(in, "password").length() < 6) errors.addProperty("password", "The password must have at least 6 characters");
            else if (!StubServer.str(in, "password").equals(StubServer.str(in, "confirm_password"))) {
                errors.addProperty("confirm_password", "The passwords don't match");
            }
            String[][] required = {{"organisation_name", "organisation name"}, {"first_name", "first name"}, {"last_name", "last name"}};
            for (String[] f : required) {
                if (StubServer.str(in, f[0]).trim().isEmpty()) errors.addProperty(f[0], "Please enter your " + f[1]);
            }
            addressErrors(s, StubServer.str(in, "country"), StubServer.str(in, "region"), errors, "country", "region");
            if (s.find("packages", "subscription_key", StubServer.str(in, "package_key")) == null) {
                errors.addProperty("package_key", "Please choose a package");
            }
            if (errors.size() > 0) return StubServer.obj("errors", errors);

            String orgId = String.valueOf(s.nextId("orgs", "org_id"));
            String usrId = String.valueOf(s.nextId("users", "usr_id"));
            s.table("orgs").add(StubServer.obj("org_id", orgId, "org_name", StubServer.str(in, "organisation_name").trim(),
                    "package_key", StubServer.str(in, "package_key")));
            s.table("users").add(StubServer.obj("usr_id", usrId, "email", email, "password", StubServer.str(in, "password"),
                    "first_name", StubServer.str(in, "first_name"), "last_name", StubServer.str(in, "last_name"), "default_org_id", orgId));
            s.table("org_users").add(StubServer.obj("usr_id", usrId, "org_id", orgId));
            s.table("farm_nodes").add(StubServer.obj("farm_node_id", String.valueOf(s.nextId("farm_nodes", "farm_node_id")),
                    "org_id", orgId, "farm_node_type_id", "1", "parent_id", "", "farm_node_name", StubServer.str(in, "organisation_name").trim()));
            return StubServer.obj("org_id", orgId, "usr_id", usrId);
        });

        s.route("/croptracker/address/action/getAddressForm", r -> countriesAndRegions(s));

        s.route("/croptracker/address/action/saveAddress", r -> {
            JsonObject errors = new JsonObject();
            if (r.get("addr_1", "").trim().isEmpty()) errors.addProperty("addr_1", "Please enter the first address line");
            if (r.get("city", "").trim().isEmpty()) errors.addProperty("city", "Please enter the city");
            addressErrors(s, r.get("country_id", ""), r.get("region_id", ""), errors, "country_id", "region_id");
            if (errors.size() > 0) return StubServer.obj("errors", errors);
            String addressId = String.valueOf(s.nextId("addresses", "address_id"));
            String publicId = String.valueOf(s.nextId("addresses", "public_address_id"));
            JsonObject row = StubServer.obj("address_id", addressId, "public_address_id", publicId, "org_id", String.valueOf(r.orgId()));
            for (String k : new String[]{"addr_1", "addr_2", "addr_3", "city", "region_id", "country_id", "post_code", "notes"}) {
                row.addProperty(k, r.get(k, ""));
            }
            s.table("addresses").add(row);
            return StubServer.obj("status", "success", "address_id", addressId, "public_address_id", publicId);
        });

        s.route("/croptracker/croptracker/action/deleteEvent", r -> {
            String eventId = r.get("event_id", "");
            for (Map.Entry<String, JsonElement> t : s.db.entrySet()) {
                if (!t.getKey().endsWith("_events")) continue;
                JsonObject event = s.find(t.getKey(), "event_id", eventId);
                if (event != null && StubServer.str(event, "org_id").equals(String.valueOf(r.orgId()))) {
                    for (JsonObject p : s.filter("harvest_payloads", "event_id", eventId)) Harvest.moveTags(s, p, "");
                    for (String own : new String[]{"harvest_payloads", "harvest_inventory", "pack_inputs", "pallets", "masters"}) s.remove(own, "event_id", eventId);
                    s.remove("pack_earmarks", "pack_event_id", eventId);
                    s.remove(t.getKey(), "event_id", eventId);
                    return StubServer.obj("status", "success");
                }
            }
            return StubServer.obj("status", "Event " + eventId + " was not found");
        });

        s.route("/croptracker/cloudprint/action/getPrinters", r -> withoutOrg(s.filter("printers", "org_id", String.valueOf(r.orgId()))));

        // Every tag of the org that is linked to a device; the app sorts out this device's own.
        s.route("/croptracker/croptracker/action/getDeviceRFIDTags", r -> {
            List<JsonObject> tags = s.filter("org_rfidtags", "org_id", String.valueOf(r.orgId()));
            tags.removeIf(t -> StubServer.str(t, "device_id").isEmpty());
            return withoutOrg(tags);
        });
    }

    /** The next event id, unique across every "_events" table. */
    public static int nextEventId(StubServer s) {
        int next = 1;
        for (String name : s.db.keySet()) {
            if (name.endsWith("_events")) next = Math.max(next, s.nextId(name, "event_id"));
        }
        return next;
    }

    /** An org's farm nodes keyed by id, each with the labels, farm and parent block filled in. */
    public static JsonObject farmNodes(StubServer s, int orgId) {
        JsonObject out = new JsonObject();
        for (JsonObject n : s.filter("farm_nodes", "org_id", String.valueOf(orgId))) {
            JsonObject d = n.deepCopy();
            d.addProperty("farm_node_type_label", label(s, "farm_node_types", "farm_node_type_id", n, "farm_node_type_label"));
            d.addProperty("crop_type_label", label(s, "crop_types", "crop_type_id", n, "crop_type_label"));
            d.addProperty("variety", label(s, "varieties", "variety_id", n, "variety"));
            JsonObject farm = ancestor(s, n, "2", "5", "6", "8");
            d.addProperty("farm_id", StubServer.str(farm, "farm_node_id"));
            d.addProperty("farm_name", StubServer.str(farm, "farm_node_name"));
            JsonObject block = ancestor(s, s.find("farm_nodes", "farm_node_id", StubServer.str(n, "parent_id")), "3", "9");
            d.addProperty("parent_block_name", StubServer.str(block, "farm_node_name"));
            out.add(StubServer.str(n, "farm_node_id"), d);
        }
        return out;
    }

    /** The node itself or its nearest ancestor whose type is one of types (an empty object if none). */
    private static JsonObject ancestor(StubServer s, JsonObject node, String... types) {
        while (node != null) {
            for (String t : types) if (StubServer.str(node, "farm_node_type_id").equals(t)) return node;
            node = s.find("farm_nodes", "farm_node_id", StubServer.str(node, "parent_id"));
        }
        return new JsonObject();
    }

    private static String label(StubServer s, String table, String key, JsonObject row, String labelKey) {
        JsonObject found = s.find(table, key, StubServer.str(row, key));
        return found == null ? "" : StubServer.str(found, labelKey);
    }

    private static JsonObject membership(StubServer s, JsonObject user, int orgId) {
        for (JsonObject m : s.filter("org_users", "usr_id", StubServer.str(user, "usr_id"))) {
            if (StubServer.str(m, "org_id").equals(String.valueOf(orgId))) return m;
        }
        return null;
    }

    /** A member's own permissions, else those of the org's package. */
    private static JsonArray permissions(StubServer s, JsonObject member) {
        if (member.has("permissions")) return member.getAsJsonArray("permissions");
        JsonObject org = s.find("orgs", "org_id", StubServer.str(member, "org_id"));
        return s.find("packages", "subscription_key", StubServer.str(org, "package_key")).getAsJsonArray("permissions");
    }

    private static JsonObject findUser(StubServer s, String email) {
        for (JsonElement e : s.table("users")) {
            if (StubServer.str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) return e.getAsJsonObject();
        }
        return null;
    }

    /** {"countries": {id: name}, "regions": {countryId: {regionId: name}}}. */
    private static JsonObject countriesAndRegions(StubServer s) {
        JsonObject countries = new JsonObject();
        JsonObject regions = new JsonObject();
        for (JsonElement e : s.table("countries")) {
            JsonObject c = e.getAsJsonObject();
            countries.addProperty(StubServer.str(c, "country_id"), StubServer.str(c, "country_name"));
            JsonObject own = new JsonObject();
            for (JsonObject reg : s.filter("regions", "country_id", StubServer.str(c, "country_id"))) {
                own.addProperty(StubServer.str(reg, "region_id"), StubServer.str(reg, "region_name"));
            }
            regions.add(StubServer.str(c, "country_id"), own);
        }
        return StubServer.obj("countries", countries, "regions", regions);
    }

    /** A country is required; a region, when given, must lie in it. */
    private static void addressErrors(StubServer s, String countryId, String regionId, JsonObject errors, String countryKey, String regionKey) {
        if (s.find("countries", "country_id", countryId) == null) {
            errors.addProperty(countryKey, "Please choose a country");
            return;
        }
        JsonObject region = s.find("regions", "region_id", regionId);
        if (!regionId.isEmpty() && (region == null || !StubServer.str(region, "country_id").equals(countryId))) {
            errors.addProperty(regionKey, "Please choose a region of the selected country");
        }
    }

    private static JsonArray withoutOrg(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = row.deepCopy();
            o.remove("org_id");
            out.add(o);
        }
        return out;
    }
}
