// Stand-in of the school ERP's REST backend: re-registration. The fee plans of a program batch seat
// config with their rules (payment options) for the current and next year, the registration submit
// (returning, not returning with a reason, transferring to another campus) and the later change of a
// plan's rule; the fee payer and medical details the steps prefill; the fee plan documents. The fee
// payer step's pick-lists and upload are ProfileEndpoints' (one set for both fee payer forms), and its
// fee payers are the profile's records. Each reply holds the keys the app's code reads, built from the store.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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

final class ReRegistrationEndpoints {

    private static final String CURRENT = "CURRENT_PAYMENT_TERM";
    private static final String NEXT = "NEXT_PAYMENT_TERM";

    private ReRegistrationEndpoints() {
    }

    static void register() {
        String g = "rest/gradePaymentTermsResource/";
        get(g + "findSpecificPersonTypeFeeRulesForStudent", (r, s) -> plans(r, s, r.need("succeedingPBSTId"), null));
        get(g + "findPaymentTermSettingsForCurrentYear", (r, s) -> plans(r, s, r.need("pbscId"), CURRENT));
        get(g + "findPaymentTermSettingsForNextYear", (r, s) -> plans(r, s, r.need("nextPBSId"), NEXT));
        get(g + "findSpecificFeePlanRuleByFeePlan", (r, s) -> rules(r, s, CURRENT));
        get(g + "findSpecificFeePlanRuleByFeePlanForNextYear", (r, s) -> rules(r, s, NEXT));
        post(g + "create", ReRegistrationEndpoints::create);
        post(g + "update", (r, s) -> update(r, s, CURRENT));
        post(g + "updateFeePlanRule", (r, s) -> update(r, s, NEXT));
        get("rest/NORegistrationReason/findAll", (r, s) -> pickList(r, s.list("noRegistrationReasons")));
        get("rest/debitOrderDate/findAllAcademyLocation", ReRegistrationEndpoints::academyLocations);
        get("rest/FeePlanDocumentResource/findAllFeePlanDocumentByFeePlanId", ReRegistrationEndpoints::feePlanDocuments);

        // Fee payer and medical details (the fee payer's pick-lists and upload are in ProfileEndpoints).
        get("rest/feePayerDetail/findFirstFeePayerPerson", ReRegistrationEndpoints::firstFeePayer);
        get("rest/medicalDetail/person/findByPersonId", (r, s) -> first(s.all("medicalDetails", "personId", r.need("personId"))));
        get("rest/pickListItem/findAllBloodGroups", ReRegistrationEndpoints::bloodGroups);
    }

    // ---------------------------------------------------------------- fee plans and registrations

    /**
     * The fee plans of a program batch seat config (of one term when asked), each with its rules and,
     * once the student registered it, the chosen rule in feeRuleIdOnlyForEditAndView.
     */
    private static Object plans(Request r, Store s, String configId, String term) {
        String student = student(r, s);
        List<Object> models = new ArrayList<>();
        Object programPlan = null;
        for (Map<String, Object> p : s.list("feePlans")) {
            if (!items(p.get("programBatchSeatConfigIds")).stream().anyMatch(id -> same(id, configId))) continue;
            if (term != null && !same(p.get("term"), term)) continue;
            if ("Program".equals(p.get("feePlanType")) && programPlan == null) programPlan = p.get("id");
            Map<String, Object> reg = registration(s, student, p.get("id"));
            models.add(obj("feePlanId", p.get("id"), "feePlanName", p.get("feePlanName"), "currencyCode", p.get("currencyCode"),
                    "feePlanType", p.get("feePlanType"), "feeRuleIdOnlyForEditAndView", reg == null ? 0 : reg.get("feeRuleId"),
                    "feePlanRules", p.get("rules")));
        }
        return obj("feePlanIdOfProgramType", programPlan, "parentFeePlanSelectionModels", models);
    }

    /** The rules of fee plan feePlanId, which must belong to the term. */
    private static Object rules(Request r, Store s, String term) {
        Map<String, Object> p = plan(s, r.need("feePlanId"), term);
        return obj("whatever", p.get("rules"), "total", items(p.get("rules")).size());
    }

    /**
     * Registers the student for the term of the posted fee plans, one record per plan: returning with a
     * rule per plan (fee payer and medical details saved too), or not returning with a reason
     * (parentFeedback) or a campus to transfer to (academyLocation). A term already completed answers
     * response "0".
     */
    private static Object create(Request r, Store s) {
        List<Map<String, Object>> rows = rows(r);
        Map<String, Object> first = rows.get(0);
        String student = student(r, s, first.get("studentId"));
        Map<String, Object> term = null;
        List<Map<String, Object>> regs = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (!same(row.get("studentId"), student)) throw fail(400, "One student per registration");
            Map<String, Object> p = plan(s, row.get("feePlanId"), null);
            term = s.all("registrationTerms", "studentId", student).stream()
                    .filter(t -> same(t.get("paymentTermName"), p.get("term"))).findFirst().orElse(null);
            if (term == null) throw fail(404, "No " + p.get("term") + " for student " + student);
            if ("Completed".equalsIgnoreCase(text(term, "registrationStatus"))) return obj("response", "0");
            boolean returning = Boolean.TRUE.equals(row.get("whetherStudentContinueInNAY"));
            long rule = number(row.get("feeRuleId"));
            if (rule > 0) rule(p, rule);
            else if (returning && "Program".equals(p.get("feePlanType"))) throw fail(400, "Choose a rule for " + p.get("feePlanName"));
            if (!returning && s.byId("noRegistrationReasons", row.get("parentFeedback")) == null
                    && s.byId("academyLocations", row.get("academyLocation")) == null) {
                throw fail(400, "Give a reason or the school transferred to");
            }
            Map<String, Object> reg = new LinkedHashMap<>(row);
            reg.remove("id");
            reg.put("term", p.get("term"));
            reg.put("registeredBy", r.user.get("id"));
            reg.put("createdAt", System.currentTimeMillis());
            regs.add(reg);
        }
        for (Map<String, Object> reg : regs) s.insert("registrations", reg);
        boolean returning = Boolean.TRUE.equals(first.get("whetherStudentContinueInNAY"));
        term.put("registrationStatus", "Completed");
        term.put("returningToSchool", returning ? "Yes" : first.get("academyLocation") != null ? "Transferring" : "No");
        if (first.get("wsFeePayerDetail") instanceof Map) saveFeePayer(s, map(first.get("wsFeePayerDetail")));
        if (first.get("wsMedicalDetails") instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>(map(first.get("wsMedicalDetails")));
            m.put("validTill", text(m, "validTill").isEmpty() ? "" : millis(m.get("validTill")));
            save(s, "medicalDetails", m);
        }
        return obj("response", String.valueOf(regs.get(0).get("id")));
    }

    /** Changes the registered rule of each posted plan of the term, while the term allows changes. */
    private static Object update(Request r, Store s, String termName) {
        List<Map<String, Object>> rows = rows(r);
        String student = student(r, s, rows.get(0).get("studentId"));
        Map<String, Object> term = s.all("registrationTerms", "studentId", student).stream()
                .filter(t -> same(t.get("paymentTermName"), termName)).findFirst().orElse(null);
        if (term == null || number(term.get("changingCurrentTermEndDate")) <= System.currentTimeMillis()) return obj("response", "0");
        List<Map<String, Object>> regs = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> p = plan(s, row.get("feePlanId"), termName);
            Map<String, Object> reg = registration(s, student, p.get("id"));
            if (reg == null) throw fail(404, "Fee plan " + p.get("id") + " is not registered");
            if (number(row.get("feeRuleId")) > 0) rule(p, number(row.get("feeRuleId")));
            regs.add(reg);
        }
        for (int k = 0; k < rows.size(); k++) {
            regs.get(k).put("feeRuleId", rows.get(k).get("feeRuleId"));
            regs.get(k).put("updatedAt", System.currentTimeMillis());
        }
        return obj("response", String.valueOf(regs.size()));
    }

    private static Map<String, Object> registration(Store s, String student, Object planId) {
        for (Map<String, Object> reg : s.all("registrations", "studentId", student)) {
            if (same(reg.get("feePlanId"), planId)) return reg;
        }
        return null;
    }

    private static Map<String, Object> plan(Store s, Object id, String term) {
        Map<String, Object> p = s.byId("feePlans", id);
        if (p == null || (term != null && !same(p.get("term"), term))) throw fail(404, "No fee plan " + id);
        return p;
    }

    private static void rule(Map<String, Object> plan, long id) {
        for (Object o : items(plan.get("rules"))) {
            if (same(map(o).get("feePlanRuleId"), id)) return;
        }
        throw fail(400, "Rule " + id + " is not one of " + plan.get("feePlanName"));
    }

    /** The JSON array body as its objects: 400 when absent or empty. */
    private static List<Map<String, Object>> rows(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : items(r.body)) rows.add(map(o));
        if (rows.isEmpty()) throw fail(400, "Expected a JSON array of fee plans");
        return rows;
    }

    /** The student of parameter studentId (or this id), who must be the token user or one of the user's children. */
    private static String student(Request r, Store s, Object id) {
        String student = id == null ? r.need("studentId") : String.valueOf(id);
        if (same(r.user.get("id"), student)) return student;
        for (Map<String, Object> m : s.all("parentStudentMappings", "parentUserId", r.user.get("id"))) {
            if (same(m.get("studentId"), student)) return student;
        }
        throw fail(403, "Not your student " + student);
    }

    private static String student(Request r, Store s) {
        return student(r, s, null);
    }

    /**
     * Stores the details' non-blank values in the record of the same id (else the person's record, else a
     * new one); a new upload (a /temp path) of medicalAidDocument is stored as a document, its id as documentId.
     */
    private static void save(Store s, String name, Map<String, Object> details) {
        Object person = map(details.get("person")).get("id");
        Map<String, Object> old = number(details.get("id")) > 0 ? s.byId(name, details.get("id")) : s.find(name, "personId", person);
        Map<String, Object> rec = old == null ? new LinkedHashMap<>() : old;
        for (Map.Entry<String, Object> e : details.entrySet()) {
            Object v = e.getValue();
            if (!List.of("id", "person").contains(e.getKey()) && v != null && !"".equals(v) && !(v instanceof Map && ((Map<?, ?>) v).isEmpty())) {
                rec.put(e.getKey(), v);
            }
        }
        rec.put("personId", person);
        String path = text(map(details.get("medicalAidDocument")), "path");
        if (path.startsWith("/temp/")) rec.put("documentId", ProfileEndpoints.feePayerDocumentIds(s, path).get(0));
        if (old == null) s.insert(name, rec);
    }

    // ---------------------------------------------------------------- fee payer

    /** The fee payer step's objects {id, value} and the fee payer record's fields holding their ids. */
    private static final String[][] PAYER_REFS = {{"salutation", "salutationId", "salutations"}, {"country", "countryId", "countries"},
            {"countryRegion", "countryRegionId", "countryRegions"}, {"city", "cityId", "cities"},
            {"debitOrderDate", "debitOrderDateId", "debitOrderDates"}, {"bank", "bankId", "banks"},
            {"branchCode", "bankBranchId", "bankBranches"}};

    /**
     * The person's first fee payer (the profile's records) as the step reads it: each look-up as
     * {id, value}, the first two stored documents' paths as documentPath1 and documentPath2; {} for none.
     */
    private static Object firstFeePayer(Request r, Store s) {
        List<Map<String, Object>> payers = s.all("feePayers", "personId", r.need("personId"));
        if (payers.isEmpty()) return obj();
        Map<String, Object> f = new LinkedHashMap<>(payers.get(0));
        for (String[] ref : PAYER_REFS) {
            Map<String, Object> rec = s.byId(ref[2], f.remove(ref[1]));
            f.put(ref[0], rec == null ? null : obj("id", rec.get("id"), "value", rec.containsKey("value") ? rec.get("value") : rec.get("countryName")));
        }
        List<Object> documents = items(f.remove("documentIds"));
        for (int k = 0; k < 2; k++) f.put("documentPath" + (k + 1), k < documents.size() ? text(s.byId("attachments", documents.get(k)), "path") : "");
        return f;
    }

    /**
     * Stores the step's fee payer as the profile's record: the record of its id (else the person's first,
     * else a new one) takes the sent fields, look-up objects as their ids, documentPath1/2 as stored documents.
     */
    private static void saveFeePayer(Store s, Map<String, Object> details) {
        Object person = map(details.get("person")).get("id");
        Map<String, Object> old = number(details.get("id")) > 0 ? s.byId("feePayers", details.get("id")) : s.find("feePayers", "personId", person);
        Map<String, Object> rec = old == null ? new LinkedHashMap<>() : old;
        for (Map.Entry<String, Object> e : details.entrySet()) {
            if (!List.of("id", "person", "documentPath1", "documentPath2").contains(e.getKey())) rec.put(e.getKey(), e.getValue());
        }
        for (String[] ref : PAYER_REFS) {
            if (!details.containsKey(ref[0])) continue;
            Object id = map(rec.remove(ref[0])).get("id");
            rec.put(ref[1], number(id) > 0 ? id : null);
        }
        rec.put("personId", person);
        if (details.containsKey("documentPath1") || details.containsKey("documentPath2")) {
            rec.put("documentIds", ProfileEndpoints.feePayerDocumentIds(s, text(details, "documentPath1"), text(details, "documentPath2")));
        }
        if (old == null) s.insert("feePayers", rec);
    }

    // ---------------------------------------------------------------- lists and documents

    /** Records as {id, value}. */
    private static Object pickList(Request r, List<Map<String, Object>> records) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> m : records) rows.add(obj("id", m.get("id"), "value", m.get("value")));
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The campuses a student can transfer to. */
    private static Object academyLocations(Request r, Store s) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> l : s.list("academyLocations")) rows.add(obj("id", l.get("id"), "value", l.get("name")));
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    private static Object bloodGroups(Request r, Store s) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> b : s.list("bloodGroups")) rows.add(b.get("value"));
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The documents of fee plan feePlanId; each downloads from attachments by documentId. */
    private static Object feePlanDocuments(Request r, Store s) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> d : s.all("feePlanDocuments", "feePlanId", r.need("feePlanId"))) {
            rows.add(obj("id", d.get("id"), "documentName", d.get("documentName"), "documentId", d.get("documentId"), "path", d.get("path")));
        }
        return obj("rows", rows, "total", rows.size());
    }

    // ---------------------------------------------------------------- helpers

    /** The first record, or {} when there is none (the screens start empty then). */
    private static Object first(List<Map<String, Object>> records) {
        return records.isEmpty() ? obj() : records.get(0);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static long number(Object v) {
        try {
            return v == null ? 0 : Long.parseLong(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A date as epoch ms: a number as it is, or yyyy-MM-dd (UTC) as the medical step sends it. */
    private static long millis(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(String.valueOf(v)).getTime();
        } catch (java.text.ParseException e) {
            throw fail(400, "Bad date " + v);
        }
    }
}
