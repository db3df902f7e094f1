// Stand-in of the school ERP's REST backend: my courses (the program/batch/period look-ups, the
// course report, the proof of registration), the time table (opted courses, the class calendar)
// and the examination (result report tree, exam documents, hall tickets and their downloads).
// Each reply holds the keys the app's code reads, built from the store.
package backend;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.post;
import static backend.Json.obj;
import static backend.Store.items;
import static backend.Store.same;
import static backend.Store.text;

final class CoursesExamEndpoints {

    private CoursesExamEndpoints() {
    }

    static void register() {
        // My courses.
        get("rest/programBatchStudent/getStudentProgramBatchPeriodSection", CoursesExamEndpoints::programBatchPeriod);
        get("rest/studentCourseEnrollment/findStudentCourseReport", CoursesExamEndpoints::courseReport);
        post("rest/studentCourseEnrollment/generateProofOfRegistrationReports", CoursesExamEndpoints::proofOfRegistration);
        // A course card's attendance and homework.

        // Time table.
        get("rest/studentCourseEnrollment/findStudentOptedCourses", CoursesExamEndpoints::optedCourses);
        get("rest/courseCoveragePlan/getStudentCalendar", CoursesExamEndpoints::calendar);

        // Examination.
        get("rest/examStudentAverage/findGridDataStudentResultReport", CoursesExamEndpoints::resultReport);
        post("rest/evaluationGroupHallTicket/getStudentMyDocumentsDashlet", CoursesExamEndpoints::documents);
        get("rest/evaluationGroupHallTicket/getAllPublishedHallTicketByAdmissionId", CoursesExamEndpoints::hallTickets);
        post("rest/markSheet/download", CoursesExamEndpoints::download);
    }

    // ---------------------------------------------------------------- my courses

    /**
     * The student's programs at academyLocationId, the batches of programId or the periods of
     * batchId (whichever is sent), from the student's program batches, as {id, value}.
     */
    private static Object programBatchPeriod(Request r, Store s) {
        String student = student(r, s);
        boolean onlyCurrent = "true".equalsIgnoreCase(r.param("onlyCurrentRecord"));
        String key;
        String coll;
        String by;
        if (r.param("academyLocationId") != null) {
            key = "programId"; coll = "programs"; by = "academyLocationId";
        } else if (r.param("programId") != null) {
            key = "batchId"; coll = "batches"; by = "programId";
        } else {
            key = "periodId"; coll = "periods"; by = "batchId";
            r.need("batchId");
        }
        Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", student)) {
            if (!same(pbs.get(by), r.param(by)) || onlyCurrent && !Boolean.TRUE.equals(pbs.get("current"))) continue;
            Map<String, Object> rec = s.byId(coll, pbs.get(key));
            rows.putIfAbsent(String.valueOf(pbs.get(key)), obj("id", pbs.get(key), "value", text(rec, "name")));
        }
        List<Map<String, Object>> out = new ArrayList<>(rows.values());
        return obj("whatever", page(out, r), "total", out.size());
    }

    /** The student's course enrollments in the program, batch and period, withdrawn ones flagged. */
    private static Object courseReport(Request r, Store s) {
        String student = student(r, s);
        String program = r.need("programId");
        String batch = r.need("batchId");
        String period = r.need("periodId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : s.all("courseEnrollments", "studentId", student)) {
            if (!same(e.get("programId"), program) || !same(e.get("batchId"), batch) || !same(e.get("periodId"), period)) continue;
            Map<String, Object> c = s.byId("courses", e.get("courseId"));
            rows.add(obj("courseId", c.get("id"), "courseName", c.get("name"), "courseCode", c.get("code"),
                    "courseVariantCode", e.get("courseVariantCode"), "faculty", name(s, e.get("facultyPersonId")),
                    "credits", c.get("credits"), "withDrawl", Boolean.TRUE.equals(e.get("withdrawn"))));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** The stored proof of registration of reportParams.STUDENT_ID (a report file in files). */
    @SuppressWarnings("unchecked")
    private static Object proofOfRegistration(Request r, Store s) {
        String data = r.param("exportDocumentData");
        if (data == null) throw fail(400, "Missing parameter exportDocumentData");
        Map<String, Object> export = (Map<String, Object>) Json.parse(data);
        Map<String, Object> params = (Map<String, Object>) export.get("reportParams");
        String student = params == null ? null : text(params, "STUDENT_ID");
        if (student == null || student.isEmpty()) throw fail(400, "Missing report parameter STUDENT_ID");
        allowed(r, s, student);
        for (Map<String, Object> f : s.all("files", "reportCode", export.get("code"))) {
            if (same(f.get("studentId"), student)) return file(f);
        }
        throw fail(404, "No report " + export.get("code") + " for student " + student);
    }

    // ---------------------------------------------------------------- time table

    /** The courses of the student's current enrollments, withdrawn ones left out. */
    private static Object optedCourses(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : current(s, student(r, s))) {
            Map<String, Object> c = s.byId("courses", e.get("courseId"));
            rows.add(obj("courseId", c.get("id"), "courseName", c.get("name"), "courseCode", c.get("code")));
        }
        return obj("whatever", rows, "total", rows.size());
    }

    /**
     * The class sessions of the student's current courses (only courseId when sent), from
     * startDate to endDate (yyyy-MM-dd, UTC, both included) when sent, in time order.
     */
    private static Object calendar(Request r, Store s) {
        String course = r.param("courseId");
        long from = r.param("startDate") == null ? Long.MIN_VALUE : day(r.param("startDate"));
        long to = r.param("endDate") == null ? Long.MAX_VALUE : day(r.param("endDate")) + 86_400_000L;
        List<Object> courses = new ArrayList<>();
        for (Map<String, Object> e : current(s, student(r, s))) courses.add(String.valueOf(e.get("courseId")));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> c : s.list("classSessions")) {
            long start = ((Number) c.get("start")).longValue();
            if (courses.contains(String.valueOf(c.get("courseId"))) && (course == null || same(c.get("courseId"), course))
                    && start >= from && start < to) found.add(c);
        }
        found.sort((a, b) -> Long.compare(((Number) a.get("start")).longValue(), ((Number) b.get("start")).longValue()));
        SimpleDateFormat f = format("yyyy-MM-dd HH:mm");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : found) {
            long start = ((Number) c.get("start")).longValue();
            rows.add(obj("id", c.get("id"), "courseId", c.get("courseId"), "title", text(s.byId("courses", c.get("courseId")), "name"),
                    "classroom", c.get("classroom"), "conductedBy", name(s, c.get("facultyPersonId")),
                    "start", f.format(start), "startTime_long", start, "endTime_long", c.get("end"),
                    "orgDate_long", start - start % 86_400_000L));
        }
        return obj("whatever", rows, "total", rows.size());
    }

    // ---------------------------------------------------------------- examination

    /** The result report trees of the student for the program, batch and period, under "children". */
    private static Object resultReport(Request r, Store s) {
        String student = student(r, s);
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> rep : s.all("resultReports", "studentId", student)) {
            if (same(rep.get("programId"), r.need("programId")) && same(rep.get("batchId"), r.need("batchId"))
                    && same(rep.get("periodId"), r.need("periodId"))) children.addAll(items(rep.get("children")));
        }
        return obj("children", children);
    }

    /** The exam documents (mark sheets, grade books) of student userId published from startDate to endDate. */
    private static Object documents(Request r, Store s) {
        Map<String, Object> body = r.json();
        String student = text(body, "userId");
        allowed(r, s, student);
        long from = day(text(body, "startDate"));
        long to = day(text(body, "endDate")) + 86_400_000L;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : s.all("examDocuments", "studentId", student)) {
            long on = ((Number) d.get("publishedOn")).longValue();
            if (on < from || on >= to) continue;
            rows.add(obj("id", d.get("id"), "admissionId", d.get("admissionId"), "reportType", d.get("reportType"),
                    "documentName", d.get("documentName"), "documentPath", d.get("path"),
                    "programName", text(s.byId("programs", d.get("programId")), "name"),
                    "batchName", text(s.byId("batches", d.get("batchId")), "name"),
                    "periodName", text(s.byId("periods", d.get("periodId")), "name")));
        }
        return obj("rows", rows, "total", rows.size());
    }

    /** The student's published hall tickets of periodId (reportEnum HALL_TICKET). */
    private static Object hallTickets(Request r, Store s) {
        String student = student(r, s);
        if (!"HALL_TICKET".equals(r.need("reportEnum"))) throw fail(400, "Unknown reportEnum " + r.param("reportEnum"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> h : s.all("hallTickets", "studentId", student)) {
            if (!same(h.get("periodId"), r.need("periodId")) || !Boolean.TRUE.equals(h.get("published"))) continue;
            rows.add(obj("id", h.get("id"), "hallticket", h.get("name"), "hallTicketPath", h.get("path"),
                    "evaluationGroupCode", h.get("evaluationGroupCode"), "totalOutstanding", h.get("totalOutstanding"),
                    "showAmount", h.get("showAmount"), "currencyCode", h.get("currencyCode"),
                    "programName", text(s.byId("programs", h.get("programId")), "name"),
                    "batchName", text(s.byId("batches", h.get("batchId")), "name"),
                    "periodName", text(s.byId("periods", h.get("periodId")), "name")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The stored file of an exam document or hall ticket; the body is filePath=<base64 of its path>. */
    private static Object download(Request r, Store s) {
        String body = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (!body.startsWith("filePath=")) throw fail(400, "Missing filePath");
        String path = new String(Base64.getMimeDecoder().decode(body.substring("filePath=".length())), StandardCharsets.UTF_8);
        Map<String, Object> doc = s.find("examDocuments", "path", path);
        if (doc == null) doc = s.find("hallTickets", "path", path);
        if (doc == null) throw fail(404, "No document at " + path);
        allowed(r, s, text(doc, "studentId"));
        Map<String, Object> f = s.find("files", "path", path);
        if (f == null) throw fail(404, "No file at " + path);
        return file(f);
    }

    // ---------------------------------------------------------------- helpers

    /** The studentId parameter, which must be the token user or one of the user's children. */
    private static String student(Request r, Store s) {
        String id = r.need("studentId");
        allowed(r, s, id);
        return id;
    }

    private static void allowed(Request r, Store s, String student) {
        if (same(r.user.get("id"), student)) return;
        for (Map<String, Object> m : s.all("parentStudentMappings", "parentUserId", r.user.get("id"))) {
            if (same(m.get("studentId"), student)) return;
        }
        throw fail(403, "Not allowed to see student " + student);
    }

    /** The student's enrollments (not withdrawn) in the periods of the student's current program batches. */
    private static List<Map<String, Object>> current(Store s, String student) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : s.all("courseEnrollments", "studentId", student)) {
            if (Boolean.TRUE.equals(e.get("withdrawn"))) continue;
            for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", student)) {
                if (Boolean.TRUE.equals(pbs.get("current")) && same(pbs.get("periodId"), e.get("periodId"))) {
                    out.add(e);
                    break;
                }
            }
        }
        return out;
    }

    private static String name(Store s, Object personId) {
        Map<String, Object> p = s.byId("persons", personId);
        return p == null ? "" : (text(p, "firstName") + " " + text(p, "lastName")).trim();
    }

    private static Reply file(Map<String, Object> f) {
        return new Reply(200, text(f, "contentType"), Base64.getDecoder().decode(text(f, "base64")));
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** The start (UTC) of a yyyy-MM-dd day; 400 when it is not one. */
    private static long day(String date) {
        try {
            return format("yyyy-MM-dd").parse(date).getTime();
        } catch (ParseException e) {
            throw fail(400, "Not a date (yyyy-MM-dd): " + date);
        }
    }
}
