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
        get("rest/studentDocument/findByCriteria", ProfileEndpoints::studentDocuments);
        get("rest/documentType/findAll", ProfileEndpoints::documentTypes);
        post("rest/file/uploadTemp", ProfileEndpoints::uploadTemp);
        post("rest/documents/create", ProfileEndpoints::createDocument);
        post("rest/studentDocument/create", ProfileEndpoints::createStudentDocument);
        get("rest/documents/downloadFile/{id}", ProfileEndpoints::download);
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

    // ---------------------------------------------------------------- documents

    /** The documents of studentId (of admissionId when given), each with its stored document (attachments). */
    private static Object studentDocuments(Request r, Store s) {
        String admission = r.param("admissionId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sd : s.all("studentDocuments", "studentId", r.need("studentId"))) {
            if (admission != null && !same(sd.get("admissionId"), admission)) continue;
            Map<String, Object> d = s.byId("attachments", sd.get("documentId"));
            Map<String, Object> type = s.byId("documentTypes", sd.get("documentTypeId"));
            rows.add(obj("id", sd.get("id"), "documentId", sd.get("documentId"), "submissionDate", sd.get("submissionDate"),
                    "inspectionDate", sd.get("inspectionDate"), "documentName", d.get("documentName"), "path", d.get("path"),
                    "status", sd.get("status"), "remark", sd.get("remark"), "isPreDefined", type != null,
                    "documentType", type == null ? null : obj("id", type.get("id"), "value", type.get("value"))));
        }
        return rows(rows, r);
    }

    /** The document types, only those for students with isApplicableForStudent=true. */
    private static Object documentTypes(Request r, Store s) {
        boolean students = "true".equalsIgnoreCase(r.param("isApplicableForStudent"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : s.list("documentTypes")) {
            if (!students || Boolean.TRUE.equals(t.get("isApplicableForStudent"))) rows.add(obj("id", t.get("id"), "value", t.get("value")));
        }
        return whatever(rows, r);
    }

    /** Stores the multipart "file" part under /temp/<entityId or user>/<time>/<name> in files and answers its path. */
    private static Object uploadTemp(Request r, Store s) {
        Map<String, Object> f = r.files.get("file");
        if (f == null || ((byte[]) f.get("bytes")).length == 0) throw fail(400, "No file part");
        String owner = r.param("entityId") != null ? r.param("entityId") : text(r.user, "id");
        String path = "/temp/" + owner + "/" + System.currentTimeMillis() + "/" + f.get("fileName");
        s.insert("files", obj("path", path, "contentType", "application/octet-stream", "name", f.get("fileName"),
                "base64", Base64.getEncoder().encodeToString((byte[]) f.get("bytes")), "uploadedBy", r.user.get("id")));
        return obj("path", path, "fileName", f.get("fileName"));
    }

    /**
     * A document from an uploaded file: {path, isPreDefined, documentType{id} (predefined) or name
     * (other), submissionDate "yyyy-MM-dd", remark, status}. It is stored with the file's content
     * (attachments); replies its id.
     */
    private static Object createDocument(Request r, Store s) throws Exception {
        Map<String, Object> b = r.json();
        Map<String, Object> file = s.find("files", "path", b.get("path"));
        if (file == null) throw fail(400, "No uploaded file at " + b.get("path"));
        boolean predefined = Boolean.TRUE.equals(b.get("isPreDefined"));
        Map<String, Object> type = s.byId("documentTypes", ref(b, "documentType"));
        if (predefined && type == null) throw fail(400, "A predefined document needs a known documentType");
        String name = predefined ? text(type, "value") : text(b, "name").trim();
        if (name.isEmpty()) throw fail(400, "name is required");
        String path = text(b, "path");
        Map<String, Object> d = s.insert("attachments", obj("documentName", name, "path", path,
                "contentType", file.get("contentType"), "base64", file.get("base64"), "remark", text(b, "remark"),
                "status", b.get("status"), "documentTypeId", predefined ? type.get("id") : null,
                "submissionDate", new java.text.SimpleDateFormat("yyyy-MM-dd").parse(text(b, "submissionDate")).getTime(),
                "createdBy", r.user.get("id")));
        return obj("response", d.get("id"));
    }

    /**
     * Files a document for a student: {student{id}, document{id}, admission{id}, documentType{id}?, status}.
     * Response "0" when the student already has a document of that type.
     */
    private static Object createStudentDocument(Request r, Store s) {
        Map<String, Object> b = r.json();
        Map<String, Object> st = s.byId("students", ref(b, "student"));
        Map<String, Object> d = s.byId("attachments", ref(b, "document"));
        if (st == null || d == null) throw fail(400, "Unknown student or document");
        Object type = ref(b, "documentType");
        if (type != null) {
            for (Map<String, Object> sd : s.all("studentDocuments", "studentId", st.get("id"))) {
                if (same(sd.get("documentTypeId"), type)) return obj("response", "0");
            }
        }
        Map<String, Object> sd = s.insert("studentDocuments", obj("studentId", st.get("id"), "admissionId", ref(b, "admission"),
                "documentId", d.get("id"), "documentTypeId", type, "status", b.get("status"),
                "submissionDate", d.get("submissionDate"), "remark", d.get("remark")));
        return obj("response", sd.get("id"));
    }

    /** A stored document's file (attachments by id). */
    private static Object download(Request r, Store s) {
        Map<String, Object> d = s.byId("attachments", r.vars.get("id"));
        if (d == null) throw fail(404, "No document " + r.vars.get("id"));
        return new Reply(200, text(d, "contentType"), Base64.getDecoder().decode(text(d, "base64")));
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
