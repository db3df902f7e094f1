// Stand-in of the school ERP's REST backend: services and communities. Groups (the student's
// committees, their campuses and participants; community memberships, joining, editing and opting
// out), services (opted services, the service / fee plan / rule / stage / amount chain, opting in,
// editing and opting out), hostel allotments with their documents, and transport routes. Each
// reply holds the keys the app's code reads, built from the store; writes are checked and stored.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.post;
import static backend.Json.obj;
import static backend.Store.items;
import static backend.Store.same;
import static backend.Store.text;

/**
 * register binds each REST path to a handler that reads the Request's parameters or JSON body and
 * answers from the Store. Grid replies carry "rows" and pick-list replies carry "whatever", both
 * paged by page, with "total" counting every match before paging. Writes check the nested ids and
 * yyyy-MM-dd dates through need and date, then rewrite the record's fields. A create starts a
 * record at version 0, and an update needs the sent version to match, answers 409 otherwise, and
 * adds one. The opted-service checks and saves share clash, so overlapping opted dates for one
 * service are refused.
 */
final class ServicesEndpoints {

    private ServicesEndpoints() {
    }

    static void register() {
        // Committees.
        get("rest/committee/committeesOfStudent", ServicesEndpoints::committeesOfStudent);
        get("rest/committee/findById", ServicesEndpoints::committee);
        get("rest/committeeParticipant/gridData", ServicesEndpoints::participants);

        // Communities.
        get("rest/community/findAll", (r, s) -> offered(r, s, "communities", "pbsIds"));
        get("rest/personCommunity/personServiceStatusgridData", (r, s) -> memberships(r, s, true));
        get("rest/personCommunity/personServiceHistorygridData", (r, s) -> memberships(r, s, false));
        post("rest/personCommunity/create", (r, s) -> saveMembership(r, s, false));
        post("rest/personCommunity/update", (r, s) -> saveMembership(r, s, true));

        // Services.
        get("rest/personServiceOpted/personServiceStatusgridData", (r, s) -> optedServices(r, s, true));
        get("rest/personServiceOpted/personServiceHistorygridData", (r, s) -> optedServices(r, s, false));
        get("rest/serviceLocation/findByProgramBatchSeatConfig", (r, s) -> offered(r, s, "services", "progBatchSeatTypeId"));
        get("rest/feePlan/findAllFeePlanAndFeeAmountDetails", ServicesEndpoints::feePlans);
        get("rest/feePlanRule/findAllSequenceDetailsByFeePlanId", (r, s) -> pickList(r, s.all("feePlanRules", "feePlanId", r.need("feePlanId"))));
        get("rest/feePlanRuleStage/findById", (r, s) -> pickList(r, s.all("feePlanRuleStages", "feePlanRuleId", r.need("feePlanRuleId"))));
        get("rest/feeStageHeadConfig/findAllFeeStagesHeadConfigByFeePlanStageIdForServiceOptInScreen", ServicesEndpoints::stageAmount);
        post("rest/personServiceOpted/checkPersonCovered", ServicesEndpoints::checkPersonCovered);
        post("rest/personServiceOpted/create", (r, s) -> saveService(r, s, false));
        post("rest/personServiceOpted/update", (r, s) -> saveService(r, s, true));

        // Hostel and transport.
        get("rest/hostelReport/student/findHostelHistory", ServicesEndpoints::hostelHistory);
        get("rest/documents/findHostelDocumentById", ServicesEndpoints::hostelDocument);
        get("rest/transServiceRouteUser/findTransportReportsForUser", ServicesEndpoints::transportRoutes);
    }

    // ---------------------------------------------------------------- committees

    /** The committees student participantId takes part in (committeeParticipants), active ones only with isActive=true. */
    private static Object committeesOfStudent(Request r, Store s) {
        boolean onlyActive = "true".equalsIgnoreCase(r.param("isActive"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.list("committees")) {
            if (onlyActive && !Boolean.TRUE.equals(c.get("active"))) continue;
            boolean member = false;
            for (Map<String, Object> p : s.all("committeeParticipants", "committeeId", c.get("id"))) {
                member |= same(p.get("userId"), r.need("participantId"));
            }
            if (member) rows.add(committeeRow(c));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    private static Map<String, Object> committeeRow(Map<String, Object> c) {
        return obj("id", c.get("id"), "committeeCode", c.get("code"), "committeeName", c.get("name"),
                "committeeCoordinatorName", c.get("coordinatorName"), "description", c.get("description"),
                "validFromDate", c.get("validFromDate"), "validTillDate", c.get("validTillDate"));
    }

    /** One committee with the campuses it serves. */
    private static Object committee(Request r, Store s) {
        Map<String, Object> c = s.byId("committees", r.need("id"));
        if (c == null) throw fail(404, "No committee " + r.param("id"));
        List<Object> locations = new ArrayList<>();
        for (Object id : items(c.get("academyLocationIds"))) {
            locations.add(obj("academyLocation", obj("id", id, "value", text(s.byId("academyLocations", id), "name"))));
        }
        Map<String, Object> out = committeeRow(c);
        out.put("committeeAcademyLocations", locations);
        return out;
    }

    /** The participants of committee committeeId. */
    private static Object participants(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : s.all("committeeParticipants", "committeeId", r.need("committeeId"))) {
            rows.add(obj("id", p.get("id"), "participant", obj("id", p.get("userId"), "value", p.get("name")),
                    "designation", p.get("designation"), "responsibility", p.get("responsibility"), "userType", p.get("userType"),
                    "fromDate", p.get("fromDate"), "toDate", p.get("toDate")));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    // ---------------------------------------------------------------- communities

    /** The records of collection (communities, services) open to the program batch seat type of parameter param. */
    private static Object offered(Request r, Store s, String collection, String param) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : s.list(collection)) {
            if (BackendStandIn.matches(items(c.get("progBatchSeatTypeIds")), r.need(param))) found.add(c);
        }
        return pickList(r, found);
    }

    /** The memberships of person personId: current ones (opted) or past ones (opted out). */
    private static Object memberships(Request r, Store s, boolean current) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : s.all("personCommunities", "personId", r.need("personId"))) {
            if (Boolean.TRUE.equals(m.get("isOpted")) != current) continue;
            rows.add(obj("id", m.get("id"), "version", m.get("version"),
                    "community", obj("id", m.get("communityId"), "value", text(s.byId("communities", m.get("communityId")), "name")),
                    "joiningDate", m.get("joiningDate"), "exitDate", m.get("exitDate"), "remark", m.get("remark")));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** Joins a community (create) or changes a membership (update, which may opt out with an exit date). */
    private static Object saveMembership(Request r, Store s, boolean update) {
        Map<String, Object> b = r.json();
        Object person = need(b, "person");
        Object community = need(b, "community");
        if (s.byId("communities", community) == null) throw fail(400, "No community " + community);
        Long joined = date(b, "joiningDate", true);
        boolean opted = !Boolean.FALSE.equals(b.get("isOpted"));
        Long exit = date(b, "exitDate", !opted);
        if (exit != null && exit < joined) throw fail(400, "The exit date is before the joining date");
        Map<String, Object> m;
        if (update) {
            m = s.byId("personCommunities", text(b, "id"));
            if (m == null || !same(m.get("personId"), person)) throw fail(404, "No membership " + text(b, "id"));
            if (!same(m.get("version"), text(b, "version"))) throw fail(409, "The membership was changed meanwhile");
            m.put("version", ((Number) m.get("version")).longValue() + 1);
        } else {
            for (Map<String, Object> o : s.all("personCommunities", "personId", person)) {
                if (same(o.get("communityId"), community) && Boolean.TRUE.equals(o.get("isOpted"))) throw fail(400, "Already a member");
            }
            m = s.insert("personCommunities", obj("personId", person, "version", 0L));
        }
        m.put("communityId", community);
        m.put("joiningDate", joined);
        m.put("exitDate", exit);
        m.put("isOpted", opted);
        m.put("remark", text(b, "remark"));
        return obj("response", m.get("id"));
    }

    // ---------------------------------------------------------------- services

    /** The opted services of person personId: current ones (opted) or past ones (opted out). */
    private static Object optedServices(Request r, Store s, boolean current) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : s.all("personServicesOpted", "personId", r.need("personId"))) {
            if (Boolean.TRUE.equals(o.get("isOpted")) != current) continue;
            Map<String, Object> stage = s.byId("feePlanRuleStages", o.get("feePlanRuleStageId"));
            rows.add(obj("id", o.get("id"), "version", o.get("version"), "billedUserType", "STUDENT",
                    "service", obj("id", o.get("serviceId"), "value", text(s.byId("services", o.get("serviceId")), "name")),
                    "feePlan", obj("id", o.get("feePlanId"), "value", text(s.byId("feePlans", o.get("feePlanId")), "name")),
                    "feePlanRuleStage", obj("id", o.get("feePlanRuleStageId"), "value", text(stage, "name")),
                    "feePlanRuleId", stage == null ? null : stage.get("feePlanRuleId"),
                    "fromDate", o.get("fromDate"), "tillDate", o.get("tillDate"),
                    "amountToBePaid", o.get("amountToBePaid"), "remarks", o.get("remarks")));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** The fee plans of service serviceId at campus academyLocationId. */
    private static Object feePlans(Request r, Store s) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : s.all("feePlans", "serviceId", r.need("serviceId"))) {
            if (same(p.get("academyLocationId"), r.need("academyLocationId"))) found.add(p);
        }
        return pickList(r, found);
    }

    /** whatever[0].sumofFeeStageHeadAmount: the sum of the heads of stage feePlanRuleStageId. */
    private static Object stageAmount(Request r, Store s) {
        Map<String, Object> stage = s.byId("feePlanRuleStages", r.need("feePlanRuleStageId"));
        if (stage == null) return obj("whatever", List.of(), "total", 0);
        double sum = 0;
        for (Object h : items(stage.get("heads"))) {
            @SuppressWarnings("unchecked") Map<String, Object> head = (Map<String, Object>) h;
            sum += ((Number) head.get("amount")).doubleValue();
        }
        return obj("whatever", List.of(obj("feePlanRuleStageId", stage.get("id"), "sumofFeeStageHeadAmount", sum)), "total", 1);
    }

    /** "-1" when the person has no other opted record of the service over these dates, else that record's id. */
    private static Object checkPersonCovered(Request r, Store s) {
        Map<String, Object> b = r.json();
        Map<String, Object> clash = clash(s, b, need(b, "person"), need(b, "service"), date(b, "fromDate", true), date(b, "tillDate", true));
        return obj("response", clash == null ? "-1" : String.valueOf(clash.get("id")));
    }

    private static Map<String, Object> clash(Store s, Map<String, Object> b, Object person, Object service, long from, long till) {
        for (Map<String, Object> o : s.all("personServicesOpted", "personId", person)) {
            if (same(o.get("id"), text(b, "id")) || !same(o.get("serviceId"), service) || !Boolean.TRUE.equals(o.get("isOpted"))) continue;
            if (((Number) o.get("fromDate")).longValue() <= till && from <= ((Number) o.get("tillDate")).longValue()) return o;
        }
        return null;
    }

    /** Opts into a service (create) or changes an opted service (update, which may opt out). */
    private static Object saveService(Request r, Store s, boolean update) {
        Map<String, Object> b = r.json();
        Object person = need(b, "person");
        Object service = need(b, "service");
        Object plan = need(b, "feePlan");
        Object stageId = need(b, "feePlanRuleStage");
        Map<String, Object> feePlan = s.byId("feePlans", plan);
        Map<String, Object> stage = s.byId("feePlanRuleStages", stageId);
        Map<String, Object> rule = stage == null ? null : s.byId("feePlanRules", stage.get("feePlanRuleId"));
        if (feePlan == null || !same(feePlan.get("serviceId"), service) || rule == null || !same(rule.get("feePlanId"), plan)) {
            throw fail(400, "The fee plan stage " + stageId + " is not one of service " + service);
        }
        long from = date(b, "fromDate", true);
        long till = date(b, "tillDate", true);
        if (till < from) throw fail(400, "The end date is before the start date");
        boolean opted = !Boolean.FALSE.equals(b.get("isOpted"));
        if (opted && clash(s, b, person, service, from, till) != null) throw fail(400, "Already opted for these dates");
        Map<String, Object> o;
        if (update) {
            o = s.byId("personServicesOpted", text(b, "id"));
            if (o == null || !same(o.get("personId"), person)) throw fail(404, "No opted service " + text(b, "id"));
            if (!same(o.get("version"), text(b, "version"))) throw fail(409, "The opted service was changed meanwhile");
            o.put("version", ((Number) o.get("version")).longValue() + 1);
        } else {
            o = s.insert("personServicesOpted", obj("personId", person, "version", 0L));
        }
        o.put("serviceId", service);
        o.put("feePlanId", plan);
        o.put("feePlanRuleStageId", stage.get("id"));
        o.put("fromDate", from);
        o.put("tillDate", till);
        o.put("amountToBePaid", text(b, "amountToBePaid").isEmpty() ? 0.0 : Double.parseDouble(text(b, "amountToBePaid")));
        o.put("isOpted", opted);
        o.put("remarks", text(b, "remarks"));
        return obj("response", o.get("id"));
    }

    // ---------------------------------------------------------------- hostel and transport

    /** The hostel allotments of person personId, newest first as stored; dates as yyyy-MM-dd. */
    private static Object hostelHistory(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : s.all("hostelAllotments", "personId", r.need("personId"))) {
            Map<String, Object> row = new LinkedHashMap<>(a);
            row.remove("personId");
            Map<String, Object> doc = s.byId("attachments", a.get("documentId"));
            row.put("documentId", doc == null ? null : obj("id", doc.get("id")));
            row.put("encryptedDocId", doc == null ? null : doc.get("encryptedId"));
            rows.add(row);
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** A hostel document's name and stored path. */
    private static Object hostelDocument(Request r, Store s) {
        Map<String, Object> d = s.byId("attachments", r.need("documentId"));
        if (d == null) throw fail(404, "No document " + r.param("documentId"));
        return obj("id", d.get("id"), "name", d.get("documentName"), "path", d.get("path"));
    }

    /** The transport routes of user userId. */
    private static Object transportRoutes(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : s.all("transportRouteUsers", "userId", r.need("userId"))) {
            Map<String, Object> row = new LinkedHashMap<>(t);
            row.remove("userId");
            rows.add(row);
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    // ---------------------------------------------------------------- helpers

    /** Records as the app's pick-lists read them: whatever[{id, value}]. */
    private static Object pickList(Request r, List<Map<String, Object>> records) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : records) rows.add(obj("id", c.get("id"), "value", c.get("name")));
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The id of a nested {id} the body must carry: 400 without it. */
    @SuppressWarnings("unchecked")
    private static Object need(Map<String, Object> b, String key) {
        Object v = b.get(key) instanceof Map ? ((Map<String, Object>) b.get(key)).get("id") : null;
        if (v == null || text((Map<String, Object>) b.get(key), "id").isEmpty()) throw fail(400, "Missing " + key);
        return v;
    }

    /** A yyyy-MM-dd date of the body as epoch millis (UTC); null when absent and not required. */
    private static Long date(Map<String, Object> b, String key, boolean required) {
        String v = text(b, key);
        if (v.isEmpty()) {
            if (required) throw fail(400, "Missing " + key);
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try {
            return f.parse(v).getTime();
        } catch (ParseException e) {
            throw fail(400, "Bad " + key + " " + v);
        }
    }
}
