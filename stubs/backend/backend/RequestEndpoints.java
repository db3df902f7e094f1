// Stand-in of the school ERP's REST backend: My requests (service requests). The student's
// request list (executeBasicSearch SERVICE_REQUEST_LIST), the request types, statuses and
// settings (assignee, mandatory document rules), the lookups of the add screens, temporary uploads,
// the submits (each stores a request in serviceRequests, so the list shows it), follow-ups,
// execution data and the issued certificates. Each reply holds the keys the app's code reads.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.matches;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.post;
import static backend.BackendStandIn.route;
import static backend.Json.obj;
import static backend.Store.items;
import static backend.Store.same;
import static backend.Store.text;

final class RequestEndpoints {

    private RequestEndpoints() {
    }

    static void register() {
        BackendStandIn.search("SERVICE_REQUEST_LIST", RequestEndpoints::requestList);
        get("rest/requestStatusResource/findAll", (r, s) -> whatever(s.list("requestStatuses"), r));
        get("rest/requestTypeResource/requestTypeByGroup", RequestEndpoints::typesByGroup);
        get("rest/serviceRequestSettingResource/findRequestTypesByGroup", RequestEndpoints::typesByGroup);
        get("rest/hostelRoomAllotment/findWhetherCheckedIn", RequestEndpoints::checkedIn);
        get("rest/serviceRequest/findStudentRequesterDetails", RequestEndpoints::requesterDetails);
        get("rest/serviceRequestSettingResource/findIdByRequestTypeId", (r, s) -> setting(s, "requestTypeId", r.need("requestTypeId"), r));
        get("rest/freeFormServiceRequestSetting/findByFreeFormRequest", (r, s) -> setting(s, "freeFormRequestTypeId", r.need("freeFormRequestTypeId"), r));
        get("rest/certificateServiceRequestSettingResource/findCertificatesRequestSetting", (r, s) -> setting(s, "certificateId", r.need("certificateId"), r));
        get("rest/freeFormRequestCategoryResource/findAll", (r, s) -> whatever(s.list("freeFormRequestCategories"), r));
        get("rest/freeFormServiceRequestSetting/findByFreeFormRequestCategory",
                (r, s) -> whatever(s.all("freeFormRequestTypes", "categoryId", r.need("freeFormRequestCategoryId")), r));
        get("rest/certificateServiceRequestSettingResource/certificatesByCategory", RequestEndpoints::certificates);
        get("rest/certificate/findAlMappedDocs", RequestEndpoints::certificates);
        get("rest/communityLocation/findByAdmissionId", RequestEndpoints::communities);
        get("rest/studentLeaveType/findByLeaveType", (r, s) -> whatever(s.all("studentLeaveTypes", "isEmergency", r.need("isEmergency")), r));
        get("rest/requestHandoverMode/findAll", (r, s) -> whatever(s.list("requestHandoverModes"), r));
        get("rest/closureReason/findAll", (r, s) -> whatever(s.list("closureReasons"), r));
        get("rest/certificateServiceRequest/gridDataFollowup", RequestEndpoints::followups);
        route("*", "rest/dynamicDocument/printHostelLeaveCertificate", false, RequestEndpoints::issuedCertificate);
        // The transfer, scholarship, school-leaving and withdrawal screens.
        get("rest/programBatchStudent/findProgramsByStudentId", RequestEndpoints::studentPrograms);
        get("rest/program/findAllProgramsByAcademyLocationId", RequestEndpoints::campusPrograms);
        get("rest/batch/findAllBatchByProgramId", RequestEndpoints::batches);
        get("rest/programBatchSeatConfiguration/findAllSeatTypeByBatchId", (r, s) -> seatTypes(r.need("batchId"), r, s));
        get("rest/seatType/findSeatTypeByBatchIds", (r, s) -> seatTypes(r.need("batchIds"), r, s));
        get("rest/academyLocation/findAll", RequestEndpoints::campuses);
        get("rest/parent/findFatherByUserId", RequestEndpoints::father);
        get("rest/periodTermDefinition/getPeriodTermDefinationByProgramId", (r, s) -> whatever(s.all("periodTermDefinitions", "programId", r.need("programId")), r));
        get("rest/scholarship/findAllPickListItems", (r, s) -> whatever(s.list("scholarships"), r));
        get("rest/studentCourseEnrollment/findAllCourseOptedByStudent", (r, s) -> enrolled(r, s, false));
        get("rest/studentCourseEnrollment/findAllOptionalCourseOptedByStudent", (r, s) -> enrolled(r, s, true));
        get("rest/programCourse/findOptionalCourseByProgram", RequestEndpoints::optionalCourses);
        get("rest/studentCourseEnrollment/findCourseSectionOptedByStudent", RequestEndpoints::courseSections);
        get("rest/section/findParameterizedSectionsByVariants", RequestEndpoints::variantSections);
        get("rest/section/findAllSectionByBatchId", RequestEndpoints::otherSections);
        for (String p : new String[]{"rest/freeFormServiceRequest", "rest/certificateServiceRequest", "rest/leaveServiceRequest",
                "rest/hostelLeaveRequest", "rest/courseTransferServiceRequest", "rest/programTransferServiceRequest",
                "rest/scholarshipServiceRequest", "rest/schoolLeavingServiceRequest", "rest/sectionTransferServiceRequest",
                "rest/studentTransferServiceRequest", "rest/courseWithdrawalServiceRequest", "rest/programWithdrawalServiceRequest"}) {
            post(p, RequestEndpoints::submit);
        }
    }

    /** The records as {"whatever": [...]} (paged), for the app's plain lists. */
    static Object whatever(List<Map<String, Object>> rows, Request r) {
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    // ---------------------------------------------------------------- the list and its filter

    /**
     * The requests of REQUESTER_ID, newest first, narrowed by REQUEST_ID (code), STATUS (status id),
     * REQUEST_TYPE_ID and REQUEST_DATE (from and to, yyyy-MM-dd, both days included).
     */
    private static List<Map<String, Object>> requestList(Map<String, List<Object>> c, Request r, Store s) {
        List<Object> dates = c.get("REQUEST_DATE");
        long from = dates == null || dates.size() < 2 ? Long.MIN_VALUE : day(String.valueOf(dates.get(0)));
        long to = dates == null || dates.size() < 2 ? Long.MAX_VALUE : day(String.valueOf(dates.get(1))) + 86_400_000L;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> q : s.list("serviceRequests")) {
            Map<String, Object> status = s.find("requestStatuses", "code", q.get("status"));
            long date = ((Number) q.get("requestDate")).longValue();
            if (matches(c.get("REQUESTER_ID"), q.get("studentId")) && matches(c.get("REQUEST_ID"), q.get("code"))
                    && matches(c.get("STATUS"), status == null ? null : status.get("id"))
                    && matches(c.get("REQUEST_TYPE_ID"), q.get("requestTypeId")) && date >= from && date < to) {
                found.add(q);
            }
        }
        found.sort((a, b) -> Long.compare(((Number) b.get("requestDate")).longValue(), ((Number) a.get("requestDate")).longValue()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : found) {
            Map<String, Object> status = s.find("requestStatuses", "code", q.get("status"));
            rows.add(obj("id", q.get("id"), "code", q.get("code"), "requestTypeId", q.get("requestTypeId"),
                    "requestType", text(s.byId("requestTypes", q.get("requestTypeId")), "value"), "requestDate", q.get("requestDate"),
                    "statusId", status == null ? 0 : status.get("id"), "status", text(status, "value"),
                    "approverName", text(q, "approverName"), "certificateCategory", text(q, "certificateCategory"),
                    "executionDetail", q.get("executionDetail")));
        }
        return rows;
    }

    private static long day(String yyyyMmDd) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(yyyyMmDd).getTime();
        } catch (java.text.ParseException e) {
            throw fail(400, "Bad date " + yyyyMmDd);
        }
    }

    /** The request types of academyLocationId, of serviceRequestGroup when given. */
    private static Object typesByGroup(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> t : s.all("requestTypes", "academyLocationId", r.need("academyLocationId"))) {
            if (r.param("serviceRequestGroup") == null || same(t.get("serviceRequestGroup"), r.param("serviceRequestGroup"))) rows.add(t);
        }
        return whatever(rows, r);
    }

    private static Object checkedIn(Request r, Store s) {
        Map<String, Object> a = s.find("hostelRoomAllotments", "studentId", r.need("studentId"));
        return obj("whetherCheckedIn", a != null && Boolean.TRUE.equals(a.get("checkedIn")));
    }

    // ---------------------------------------------------------------- the add screens' lookups

    /** The student (id) as requester: name, contact, admission codes, current program and batch, hostel room. */
    private static Object requesterDetails(Request r, Store s) {
        Map<String, Object> student = s.byId("students", r.need("id"));
        if (student == null) throw fail(404, "No student " + r.param("id"));
        Map<String, Object> p = s.byId("persons", student.get("personId"));
        List<Object> codes = new ArrayList<>();
        for (Map<String, Object> a : s.all("admissions", "studentId", student.get("id"))) codes.add(a.get("code"));
        List<Object> programs = new ArrayList<>();
        List<Object> batches = new ArrayList<>();
        Object batchEnd = null;
        for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", student.get("id"))) {
            if (!Boolean.TRUE.equals(pbs.get("current")) || !same(pbs.get("academyLocationId"), r.user.get("currentAcademyLocationId"))) continue;
            Map<String, Object> batch = s.byId("batches", pbs.get("batchId"));
            programs.add(text(s.byId("programs", pbs.get("programId")), "name"));
            batches.add(text(batch, "name"));
            batchEnd = batch.get("endDate");
        }
        Map<String, Object> out = obj("printName", (text(p, "firstName") + " " + text(p, "lastName")).trim(),
                "mobileNumber", text(p, "mobileNumber"), "emailId", text(p, "emailId"), "admissionCodes", codes,
                "programs", programs, "batches", batches, "batchEndDate", batchEnd);
        Map<String, Object> room = s.find("hostelRoomAllotments", "studentId", student.get("id"));
        if (room != null) {
            out.put("hostel", obj("value", room.get("hostel")));
            out.put("building", room.get("building"));
            out.put("room", obj("id", room.get("id"), "value", room.get("room")));
        }
        return out;
    }

    /** The request setting whose key is this value: its id, assignee, document rules and group configs. */
    private static Object setting(Store s, String key, String value, Request r) {
        for (Map<String, Object> set : s.all("serviceRequestSettings", key, value)) {
            if (r.param("academyLocationId") == null || same(set.get("academyLocationId"), r.param("academyLocationId"))) return set;
        }
        throw fail(404, "No request setting for " + key + " " + value);
    }

    /** The certificates of certificateCategory (any case) at academyLocationId. */
    private static Object certificates(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.all("certificates", "academyLocationId", r.need("academyLocationId"))) {
            if (text(c, "certificateCategory").equalsIgnoreCase(r.need("certificateCategory"))) rows.add(c);
        }
        return whatever(rows, r);
    }

    /** The communities the student of admission admissionId is a member of (opted in), as {id, value}. */
    private static Object communities(Request r, Store s) {
        Map<String, Object> a = s.byId("admissions", r.need("admissionId"));
        if (a == null) throw fail(404, "No admission " + r.param("admissionId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : s.all("personCommunities", "personId", s.byId("students", a.get("studentId")).get("personId"))) {
            if (Boolean.TRUE.equals(m.get("isOpted"))) rows.add(obj("id", m.get("communityId"), "value", text(s.byId("communities", m.get("communityId")), "name")));
        }
        return whatever(rows, r);
    }

    // ---------------------------------------------------------------- follow-ups and execution

    private static Object followups(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : s.all("serviceRequestFollowups", "serviceRequestId", r.need("serviceRequestId"))) {
            Map<String, Object> u = s.byId("users", f.get("userId"));
            Map<String, Object> p = s.byId("persons", u == null ? null : u.get("personId"));
            rows.add(obj("plannedFollowupDate", f.get("plannedFollowupDate"), "actualFollowupDate", f.get("actualFollowupDate"),
                    "nextFollowupDate", f.get("nextFollowupDate"), "remarks", f.get("remarks"),
                    "user", obj("id", f.get("userId"), "value", (text(p, "firstName") + " " + text(p, "lastName")).trim()),
                    "academyLocation", obj("id", f.get("academyLocationId"), "value", text(s.byId("academyLocations", f.get("academyLocationId")), "name"))));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** The stored certificate certificateId issued for serviceRequestId (a form body), as a PDF. */
    private static Object issuedCertificate(Request r, Store s) {
        for (Map<String, Object> c : s.all("issuedCertificates", "serviceRequestId", r.need("serviceRequestId"))) {
            if (same(c.get("certificateId"), r.need("certificateId"))) {
                return new Reply(200, text(c, "contentType"), Base64.getDecoder().decode(text(c, "base64")));
            }
        }
        throw fail(404, "No certificate " + r.param("certificateId") + " for request " + r.param("serviceRequestId"));
    }

    // ---------------------------------------------------------------- uploads and submits

    /**
     * A new request of the requester: its setting gives the type; the remark, and every mandatory
     * document of the setting's rules, uploaded, are required. Stored pending with a new code.
     */
    @SuppressWarnings("unchecked")
    private static Object submit(Request r, Store s) {
        Map<String, Object> body = r.json();
        Map<String, Object> setting = s.byId("serviceRequestSettings", ((Map<String, Object>) body.get("serviceRequestSetting")).get("id"));
        if (setting == null) throw fail(400, "Unknown_request_setting");
        if (text(body, "remarks").trim().isEmpty()) throw fail(400, "Remarks_are_required");
        for (Object rule : items(setting.get("documentRules"))) {
            Object type = ((Map<String, Object>) ((Map<String, Object>) rule).get("documentType")).get("id");
            boolean given = false;
            for (Object d : items(body.get("documents"))) {
                Map<String, Object> doc = (Map<String, Object>) d;
                given |= same(((Map<String, Object>) doc.get("documentType")).get("id"), type) && s.find("files", "path", doc.get("path")) != null;
            }
            if (!given) throw fail(400, "Mandatory_document_missing");
        }
        for (Object d : items(body.get("voluntaryDocuments"))) {
            if (s.find("files", "path", ((Map<String, Object>) d).get("path")) == null) throw fail(400, "Document_not_uploaded");
        }
        Object requester = ((Map<String, Object>) body.get("requester")).get("id");
        Map<String, Object> detail = (Map<String, Object>) (body.get("detail") != null ? body.get("detail") : body.get("certificateRequestDetail"));
        Map<String, Object> q = s.insert("serviceRequests", obj("studentId", requester, "requestTypeId", setting.get("requestTypeId"),
                "status", "PENDING", "requestDate", System.currentTimeMillis(), "path", r.path, "requesterType", body.get("requesterType"),
                "remarks", text(body, "remarks").trim(), "enteredBy", ((Map<String, Object>) body.get("enteredBy")).get("id"),
                "documents", body.get("documents"), "voluntaryDocuments", body.get("voluntaryDocuments"), "detail", detail,
                "certificateCategory", detail == null ? "" : text(detail, "certificateCategory"), "parentsId", body.get("parentsId")));
        q.put("code", String.format("SR-%d-%04d", Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR), ((Number) q.get("id")).longValue() % 10000));
        return obj("response", q.get("id"));
    }

    // ---------------------------------------------------------------- transfers and withdrawals

    private static Map<String, Object> program(Map<String, Object> p) {
        return obj("id", p.get("id"), "value", p.get("name"), "code", p.get("code"));
    }

    /** The programs the student is enrolled in at academyLocationId. */
    private static Object studentPrograms(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", r.need("studentId"))) {
            if (same(pbs.get("academyLocationId"), r.need("academyLocationId"))) rows.add(program(s.byId("programs", pbs.get("programId"))));
        }
        return whatever(rows, r);
    }

    private static Object campusPrograms(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : s.all("programs", "academyLocationId", r.need("academyLocationId"))) rows.add(program(p));
        return whatever(rows, r);
    }

    /** The batches of program id ending no earlier than batchendDate (when given). */
    private static Object batches(Request r, Store s) {
        long after = r.param("batchendDate") == null ? Long.MIN_VALUE : Long.parseLong(r.param("batchendDate"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : s.all("batches", "programId", r.need("id"))) {
            if (((Number) b.get("endDate")).longValue() >= after) rows.add(obj("id", b.get("id"), "value", b.get("printName")));
        }
        return whatever(rows, r);
    }

    /** The seat types configured for the batches (comma-separated ids). */
    private static Object seatTypes(String batchIds, Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : batchIds.split(",")) {
            for (Map<String, Object> t : s.all("seatTypes", "batchId", id.trim())) rows.add(obj("id", t.get("id"), "value", t.get("value")));
        }
        return whatever(rows, r);
    }

    private static Object campuses(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : s.list("academyLocations")) rows.add(obj("id", l.get("id"), "value", l.get("name")));
        return whatever(rows, r);
    }

    /** The father's parent user id of student userId; the app reads it under "whetherCheckedIn". */
    private static Object father(Request r, Store s) {
        for (Map<String, Object> m : s.all("parentStudentMappings", "studentId", r.need("userId"))) {
            if ("FATHER".equals(m.get("relation"))) return obj("id", m.get("parentUserId"), "whetherCheckedIn", m.get("parentUserId"));
        }
        throw fail(404, "No father for student " + r.param("userId"));
    }

    /**
     * The courses the student (studentId, or the admission admissionId) is enrolled in and has not
     * withdrawn from, of programId when given; only optional ones when asked.
     */
    private static Object enrolled(Request r, Store s, boolean optionalOnly) {
        Object student = r.param("studentId");
        if (student == null) {
            Map<String, Object> a = s.byId("admissions", r.need("admissionId"));
            student = a == null ? null : a.get("studentId");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : s.all("courseEnrollments", "studentId", student)) {
            Map<String, Object> c = s.byId("courses", e.get("courseId"));
            if (Boolean.TRUE.equals(e.get("withdrawn"))) continue;
            if (r.param("programId") != null && !same(c.get("programId"), r.param("programId"))) continue;
            if (optionalOnly && !Boolean.TRUE.equals(c.get("optional"))) continue;
            rows.add(obj("id", c.get("id"), "value", c.get("name"), "code", c.get("code")));
        }
        return whatever(rows, r);
    }

    /** The program's optional courses other than courseId. */
    private static Object optionalCourses(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.all("courses", "programId", r.need("programId"))) {
            if (Boolean.TRUE.equals(c.get("optional")) && !same(c.get("id"), r.need("courseId"))) {
                rows.add(obj("id", c.get("id"), "value", c.get("name"), "code", c.get("code")));
            }
        }
        return whatever(rows, r);
    }

    /** The student's course sections in batchId, withdrawn ones aside: id is the course variant, with its section. */
    private static Object courseSections(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : s.all("courseEnrollments", "studentId", r.need("studentId"))) {
            Map<String, Object> c = s.byId("courses", e.get("courseId"));
            if (e.get("sectionId") == null || Boolean.TRUE.equals(e.get("withdrawn")) || !same(e.get("batchId"), r.need("batchId"))) continue;
            rows.add(obj("id", c.get("id"), "code", c.get("name"), "sectionId", e.get("sectionId"),
                    "sectionCode", text(s.byId("sections", e.get("sectionId")), "name")));
        }
        return whatever(rows, r);
    }

    /** The sections of a course variant (variantId) in periodId, but the one the student is in. */
    private static Object variantSections(Request r, Store s) {
        Object current = null;
        for (Map<String, Object> e : s.all("courseEnrollments", "studentId", r.user.get("id"))) {
            if (same(e.get("courseId"), r.need("variantId"))) current = e.get("sectionId");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sec : s.all("sections", "periodId", r.need("periodId"))) {
            if (!same(sec.get("id"), current) && items(sec.get("courseIds")).stream().anyMatch(c -> same(c, r.need("variantId")))) {
                rows.add(obj("sectionId", sec.get("id"), "sectionCode", sec.get("name")));
            }
        }
        return whatever(rows, r);
    }

    /** The other program sections (no courseIds) of the period that section sectionId belongs to. */
    private static Object otherSections(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sec : s.all("sections", "periodId", r.need("periodId"))) {
            if (!same(sec.get("id"), r.need("sectionId")) && items(sec.get("courseIds")).isEmpty()) rows.add(obj("id", sec.get("id"), "value", sec.get("name")));
        }
        return whatever(rows, r);
    }
}
