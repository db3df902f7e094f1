// Stand-in of the school ERP's REST backend: My profile (photo upload, contact details, parents,
// medical history, documents, fee payers and their look-ups, disciplinary actions and incidents)
// and the stored documents they download. Each reply holds the keys the app's code reads, built
// from the store.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.post;
import static backend.Json.obj;
import static backend.Store.same;
import static backend.Store.text;

final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register() {
        post("rest/personImage/uploadeB64Image", ProfileEndpoints::uploadPhoto);
        BackendStandIn.route("PUT", "rest/student", false, ProfileEndpoints::updateStudent);
        get("rest/countryResource/findAll", (r, s) -> whatever(s.list("countries"), r));
        get("rest/personRelationship/findByPersonId", ProfileEndpoints::relatives);
        get("rest/medicalHistory/findAllConditionTypes", (r, s) -> whatever(s.list("medicalConditionTypes"), r));
        get("rest/medicalHistory/gridData", ProfileEndpoints::medicalHistory);
        post("rest/medicalHistory/create", ProfileEndpoints::createMedicalHistory);
    }

    // ---------------------------------------------------------------- photo

    /**
     * A data URL image (multipart fields personId, fileName, file="data:image/...;base64,...") becomes
     * the person's photo, stored under /persons/{personId}/; the old one is dropped. Replies its path.
     */
    private static Object uploadPhoto(Request r, Store s) {
        Map<String, Object> p = s.byId("persons", r.need("personId"));
        if (p == null) throw fail(404, "No person " + r.param("personId"));
        String file = r.need("file");
        String name = r.need("fileName").replaceAll("[^A-Za-z0-9._-]", "_");
        if (!file.matches("(?s)data:image/[a-z]+;base64,.+")) throw fail(400, "file must be a base64 image data URL");
        byte[] bytes = Base64.getMimeDecoder().decode(file.substring(file.indexOf(',') + 1));
        String old = text(p, "photoPath");
        s.list("files").removeIf(f -> same(f.get("path"), old));
        String path = "/persons/" + p.get("id") + "/" + name;
        s.insert("files", obj("path", path, "contentType", file.substring(5, file.indexOf(';')),
                "base64", Base64.getEncoder().encodeToString(bytes)));
        p.put("photoPath", path);
        return obj("success", true, "path", path);
    }

    // ---------------------------------------------------------------- contact details

    private static final String[] CONTACT = {"phoneCountryCode", "phoneNo", "mobileCountryCode", "mobileNumber",
            "alternateMobileCountryCode", "alternateMobileNo", "emailId", "alternateEmailId"};

    /**
     * The student record {id, person{id, ...}} sent back whole by the contact form: its contact
     * fields are checked (numbers are digits, e-mails well formed) and stored on the student's person.
     */
    @SuppressWarnings("unchecked")
    private static Object updateStudent(Request r, Store s) {
        Map<String, Object> b = r.json();
        Map<String, Object> st = s.byId("students", b.get("id"));
        if (st == null) throw fail(404, "No student " + b.get("id"));
        Map<String, Object> sent = b.get("person") instanceof Map ? (Map<String, Object>) b.get("person") : null;
        if (sent == null || !same(sent.get("id"), st.get("personId"))) throw fail(400, "person.id is not the student's person");
        for (String k : CONTACT) {
            String v = text(sent, k);
            boolean ok = k.toLowerCase().contains("email") ? v.isEmpty() || v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : v.matches("[0-9]*");
            if (!ok) throw fail(400, "Invalid " + k + ": " + v);
        }
        Map<String, Object> p = s.byId("persons", st.get("personId"));
        for (String k : CONTACT) p.put(k, text(sent, k));
        return obj("response", st.get("id"));
    }

    // ---------------------------------------------------------------- parents and medical history

    /** The parents and guardians of personId (personRelationships), with their contacts and user codes. */
    private static Object relatives(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rel : s.all("personRelationships", "personId", r.need("personId"))) {
            Map<String, Object> p = s.byId("persons", rel.get("relatedPersonId"));
            Map<String, Object> u = s.find("users", "personId", p.get("id"));
            rows.add(obj("id", rel.get("id"), "relationship", rel.get("relationship"),
                    "relatedPerson", obj("id", p.get("id"), "value", (text(p, "firstName") + " " + text(p, "lastName")).trim()),
                    "parentUserCode", u == null ? "" : u.get("code"), "relatedPersonEmailId", text(p, "emailId"),
                    "relatedPersonMobile", text(p, "mobileNumber"), "photoUrl", text(p, "photoPath"),
                    "relatedPersonHasAccessToStudent", u != null, "isEmergencyContact", rel.get("isEmergencyContact")));
        }
        return whatever(rows, r);
    }

    /** The medical conditions of personId, each with its condition type {id, value}. */
    private static Object medicalHistory(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : s.all("medicalHistories", "personId", r.need("personId"))) {
            rows.add(obj("id", m.get("id"), "conditionType", s.byId("medicalConditionTypes", m.get("conditionTypeId")),
                    "description", m.get("description")));
        }
        return rows(rows, r);
    }

    /** {person{id}, conditionType{id}, description}: a known person and type and a description are required. */
    private static Object createMedicalHistory(Request r, Store s) {
        Map<String, Object> b = r.json();
        Object person = ref(b, "person");
        Object type = ref(b, "conditionType");
        if (s.byId("persons", person) == null) throw fail(400, "Unknown person " + person);
        if (s.byId("medicalConditionTypes", type) == null) throw fail(400, "Unknown condition type " + type);
        if (text(b, "description").trim().isEmpty()) throw fail(400, "description is required");
        Map<String, Object> m = s.insert("medicalHistories", obj("personId", person, "conditionTypeId", type,
                "description", text(b, "description").trim(), "createdBy", r.user.get("id")));
        return obj("response", m.get("id"));
    }

    // ---------------------------------------------------------------- shared

    /** The id of the {id} object at key, or null. */
    @SuppressWarnings("unchecked")
    private static Object ref(Map<String, Object> b, String key) {
        return b.get(key) instanceof Map ? ((Map<String, Object>) b.get(key)).get("id") : null;
    }

    private static Object whatever(List<Map<String, Object>> rows, Request r) {
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    private static Object rows(List<Map<String, Object>> rows, Request r) {
        return obj("rows", page(rows, r), "total", rows.size());
    }
}
