// Stand-in of the school ERP's REST backend: My profile (photo upload, contact details, parents,
// medical history, documents, fee payers and their look-ups, disciplinary actions and incidents)
// and the stored documents they download. The fee payer look-ups and temp upload serve the
// re-registration's fee payer step too. Each reply holds the keys the app's code reads, built
// from the store.
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.post;
import static backend.BackendStandIn.upload;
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
        post("rest/documents/create", ProfileEndpoints::createDocument);
        post("rest/studentDocument/create", ProfileEndpoints::createStudentDocument);
        get("rest/feePayerDetail/person/gridData", ProfileEndpoints::feePayers);
        get("rest/feePayerDetail/findFeePayerDocumentsByFeePayerId", ProfileEndpoints::feePayerDocuments);
        post("rest/feePayerDetail/person/create", ProfileEndpoints::createFeePayer);
        post("rest/file/uploadFeePayerDocumentsTemp", ProfileEndpoints::uploadFeePayerDocuments);
        get("rest/salutationResource/findAll", (r, s) -> whatever(s.list("salutations"), r));
        get("rest/countryRegionResource/findAllParentRegions", (r, s) -> lookup(s, "countryRegions", r, "countryId", r.need("countryId")));
        get("rest/cityResource/findCitiesByCountryAndCountryRegion", (r, s) -> lookup(s, "cities", r,
                "countryId", r.need("countryId"), "countryRegionId", r.need("countryRegionId")));
        get("rest/bankDrawOnMaster/findAll", (r, s) -> whatever(s.list("banks"), r));
        // the profile's form names the bank bankDrawOnMasterId, the re-registration's bankId
        get("rest/bankDrawnChildResource/findAllBranchCode", (r, s) -> lookup(s, "bankBranches", r,
                "bankId", r.param("bankDrawOnMasterId") != null ? r.param("bankDrawOnMasterId") : r.need("bankId")));
        get("rest/disciplinaryAction/gridData", ProfileEndpoints::disciplinaryActions);
        get("rest/incident/findAllNegativeIncident", (r, s) -> incidents(r, s, "NEGATIVE"));
        get("rest/incident/findAllPositiveIncident", (r, s) -> incidents(r, s, "POSITIVE"));
        // the dates of campus academyLocationId, else (the re-registration sends none) of the user's current campus
        get("rest/debitOrderDate/findAll", (r, s) -> lookup(s, "debitOrderDates", r, "academyLocationId",
                r.param("academyLocationId") != null ? r.param("academyLocationId") : r.user.get("currentAcademyLocationId")));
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

    /** The multipart parts "file" and "secondFile" (either may be absent) stored as temp files: their paths, "" for none. */
    private static Object uploadFeePayerDocuments(Request r, Store s) {
        if (r.files.isEmpty()) throw fail(400, "No file part");
        return obj("path", upload(r, s, "file", false), "pathForSecondFile", upload(r, s, "secondFile", false));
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

    // ---------------------------------------------------------------- fee payers

    /** The fee payers of personId, with the salutation and the full address spelt out. */
    private static Object feePayers(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : s.all("feePayers", "personId", r.need("personId"))) {
            StringBuilder address = new StringBuilder(text(f, "address"));
            for (String[] part : new String[][]{{"cities", "cityId"}, {"countryRegions", "countryRegionId"}, {"countries", "countryId"}}) {
                Map<String, Object> place = s.byId(part[0], f.get(part[1]));
                String name = place == null ? "" : place.containsKey("value") ? text(place, "value") : text(place, "countryName");
                if (!name.isEmpty()) address.append(address.length() > 0 ? ", " : "").append(name);
            }
            rows.add(obj("id", f.get("id"), "payerType", f.get("payerType"), "payerName", f.get("payerName"),
                    "salutation", s.byId("salutations", f.get("salutationId")),
                    "countryCode", f.get("countryCode"), "mobileNumber", f.get("mobileNumber"),
                    "workTelephoneCountryCode", f.get("workTelephoneCountryCode"), "workTelephone", f.get("workTelephone"),
                    "emailHome", f.get("emailHome"), "emailWork", f.get("emailWork"),
                    "doesFeePayerConsentToCreditCheck", f.get("doesFeePayerConsentToCreditCheck"), "fulladdress", address.toString()));
        }
        return rows(rows, r);
    }

    /** The stored documents of fee payer feePayerDetailId as {documentId, documentName}. */
    private static Object feePayerDocuments(Request r, Store s) {
        Map<String, Object> f = s.byId("feePayers", r.need("feePayerDetailId"));
        if (f == null) throw fail(404, "No fee payer " + r.param("feePayerDetailId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : Store.items(f.get("documentIds"))) {
            rows.add(obj("documentId", id, "documentName", text(s.byId("attachments", id), "documentName")));
        }
        return whatever(rows, r);
    }

    /**
     * A fee payer of person{id}: payerType Person or Company, payerName, a mobile number of digits,
     * place ids that belong together ({id} objects or null) and, for a debit order, a bank, one of
     * its branches, an account number and a debit order date. Uploaded documentPath and
     * secondDocumentPath become its stored documents.
     */
    private static Object createFeePayer(Request r, Store s) {
        Map<String, Object> b = r.json();
        Object person = ref(b, "person");
        if (s.byId("persons", person) == null) throw fail(400, "Unknown person " + person);
        String type = text(b, "payerType");
        if (!type.equals("Person") && !type.equals("Company")) throw fail(400, "payerType must be Person or Company");
        if (text(b, "payerName").trim().isEmpty()) throw fail(400, "payerName is required");
        if (!text(b, "mobileNumber").matches("[0-9]+")) throw fail(400, "mobileNumber must be digits");
        Map<String, Object> region = s.byId("countryRegions", ref(b, "countryRegion"));
        Map<String, Object> city = s.byId("cities", ref(b, "city"));
        if (region != null && !same(region.get("countryId"), ref(b, "country"))) throw fail(400, "The region is not in the country");
        if (city != null && !same(city.get("countryRegionId"), ref(b, "countryRegion"))) throw fail(400, "The city is not in the region");
        boolean debit = "Debit Order".equals(b.get("paymentMode"));
        Map<String, Object> branch = s.byId("bankBranches", ref(b, "bankDrawnChild"));
        if (debit && (branch == null || !same(branch.get("bankId"), ref(b, "bankDrawOnMaster"))
                || s.byId("debitOrderDates", ref(b, "debitOrderDate")) == null || text(b, "accountNumber").isEmpty())) {
            throw fail(400, "A debit order needs a bank, one of its branches, an account number and a debit order date");
        }
        List<Object> documents = feePayerDocumentIds(s, text(b, "documentPath"), text(b, "secondDocumentPath"));
        Map<String, Object> f = s.insert("feePayers", obj("personId", person, "payerType", type,
                "salutationId", ref(b, "salutation"), "payerName", text(b, "payerName").trim(),
                "countryCode", b.get("countryCode"), "mobileNumber", b.get("mobileNumber"),
                "homeTelephoneCountryCode", b.get("homeTelephoneCountryCode"), "homeTelephone", b.get("homeTelephone"),
                "emailHome", b.get("emailHome"), "workTelephoneCountryCode", b.get("workTelephoneCountryCode"),
                "workTelephone", b.get("workTelephone"), "emailWork", b.get("emailWork"),
                "countryId", ref(b, "country"), "countryRegionId", ref(b, "countryRegion"), "cityId", ref(b, "city"),
                "address", b.get("address"), "paymentMode", b.get("paymentMode"),
                "bankId", ref(b, "bankDrawOnMaster"), "bankBranchId", ref(b, "bankDrawnChild"),
                "accountNumber", b.get("accountNumber"), "debitOrderDateId", ref(b, "debitOrderDate"),
                "doesFeePayerConsentToCreditCheck", Boolean.TRUE.equals(b.get("doesFeePayerConsentToCreditCheck")),
                "documentIds", documents));
        return obj("response", f.get("id"));
    }

    /**
     * The stored documents (attachments) at these paths, "" for none: a stored one as it is, an uploaded
     * file stored now. Their ids, as a fee payer record keeps them (documentIds).
     */
    static List<Object> feePayerDocumentIds(Store s, String... paths) {
        List<Object> documents = new ArrayList<>();
        for (String path : paths) {
            if (path.isEmpty()) continue;
            Map<String, Object> stored = s.find("attachments", "path", path);
            Map<String, Object> file = s.find("files", "path", path);
            if (stored == null && file == null) throw fail(400, "No uploaded file at " + path);
            documents.add(stored != null ? stored.get("id") : s.insert("attachments", obj("documentName", file.get("name"),
                    "path", file.get("path"), "contentType", file.get("contentType"), "base64", file.get("base64"))).get("id"));
        }
        return documents;
    }

    /** The {id, value} records of a look-up collection whose fields have these values (field, value, ...). */
    private static Object lookup(Store s, String name, Request r, Object... fieldValues) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : s.list(name)) {
            boolean ok = true;
            for (int k = 0; k < fieldValues.length; k += 2) ok &= same(rec.get((String) fieldValues[k]), fieldValues[k + 1]);
            if (ok) rows.add(obj("id", rec.get("id"), "value", rec.get("value")));
        }
        return whatever(rows, r);
    }

    // ---------------------------------------------------------------- disciplinary actions and incidents

    /** The disciplinary actions recorded against personId, newest incident first. */
    private static Object disciplinaryActions(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : newestFirst(s.all("disciplinaryActions", "personId", r.need("personId")))) {
            Map<String, Object> reporter = s.byId("users", d.get("reportedByUserId"));
            rows.add(obj("id", d.get("id"), "incidentType", obj("value", d.get("incidentType")), "details", d.get("details"),
                    "reportedByUser", reporter == null ? obj() : obj("id", reporter.get("id"), "code", reporter.get("code"), "value", name(s, reporter.get("personId"))),
                    "reportedByUserName", reporter == null ? d.get("reportedByName") : name(s, reporter.get("personId")),
                    "actionTaken", d.get("actionTaken"), "remarks", d.get("remarks"), "dateOfAction", d.get("dateOfAction"),
                    "incidentDate", d.get("incidentDate"), "disciplinaryActionDetails", d.get("actionDetails"), "documents", documents(s, d)));
        }
        return rows(rows, r);
    }

    /** The incidents of personId of one kind (NEGATIVE or POSITIVE), newest first. */
    private static Object incidents(Request r, Store s, String kind) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> i : newestFirst(s.all("incidents", "personId", r.need("personId")))) {
            if (!kind.equals(i.get("kind"))) continue;
            Map<String, Object> reporter = s.byId("users", i.get("reportedByUserId"));
            rows.add(obj("id", i.get("id"), "type", obj("value", i.get("type")), "incidentDate", i.get("incidentDate"),
                    "dateOfAction", i.get("dateOfAction"), "incidentDetails", i.get("incidentDetails"),
                    "reportedByUserId", i.get("reportedByUserId"),
                    "reportedByUserName", reporter == null ? i.get("reportedByName") : name(s, reporter.get("personId")),
                    "actionTaken", i.get("actionTaken"), "remarks", i.get("remarks"), "honourName", i.get("honourName"),
                    "categoryOfIncident", i.get("category") == null ? null : obj("value", i.get("category")),
                    "incidentRating", i.get("rating") == null ? null : obj("value", i.get("rating")),
                    "studentsInvolved", i.get("studentsInvolved"), "documents", documents(s, i)));
        }
        return rows(rows, r);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> records) {
        records.sort((a, b) -> Long.compare(((Number) b.get("incidentDate")).longValue(), ((Number) a.get("incidentDate")).longValue()));
        return records;
    }

    /** A record's stored documents (attachments) as {id, name, path}. */
    private static List<Object> documents(Store s, Map<String, Object> record) {
        List<Object> out = new ArrayList<>();
        for (Object id : Store.items(record.get("documentIds"))) {
            Map<String, Object> d = s.byId("attachments", id);
            out.add(obj("id", id, "name", d.get("documentName"), "path", d.get("path")));
        }
        return out;
    }

    private static String name(Store s, Object personId) {
        Map<String, Object> p = s.byId("persons", personId);
        return (text(p, "firstName") + " " + text(p, "lastName")).trim();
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
