// Stand-in of the school ERP's REST backend: homework assignments (list search, detail, attachment,
// submission status, file upload, save and submit), the session diary, the event calendar and the
// shared drive (albums and their files). Each reply holds the keys the app's code reads, built
// from the store; uploads go into "files" and downloads come from "attachments".
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.matches;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.post;
import static backend.Json.obj;
import static backend.Store.items;
import static backend.Store.same;
import static backend.Store.text;

final class LearningEndpoints {

    private LearningEndpoints() {
    }

    static void register() {
        // Homework assignments.
        BackendStandIn.search("HOMEWORK_ASSIGNMENT_LISTING_STUDENT", LearningEndpoints::assignments);
        get("rest/groupHomeworkAssignmentDocument/findByCriteria", LearningEndpoints::assignmentDocuments);
        get("rest/courseHomeWorkAssignment/findById", LearningEndpoints::assignment);
        get("rest/groupHomeWorkAssignment/getGroupHomeWorkAssignment", LearningEndpoints::submissions);
        post("rest/groupHomeworkAssignmentDocument/saveMultipleDocument", LearningEndpoints::saveDocuments);
        post("rest/groupHomeworkAssignmentDocument/submitForm", LearningEndpoints::submit);

        // Session diary, events, drive.
        get("rest/courseCoveragePlan/getDailyLogOrSessionReport", LearningEndpoints::sessionDiary);
        get("rest/eventCalendar/getStudentEventsForApp", LearningEndpoints::events);
        get("rest/galleryResource/findsharedGalleryByUserId", LearningEndpoints::galleries);
        get("rest/galleryImagesResource/findAllImagesByGalleryId", LearningEndpoints::galleryFiles);
    }

    // ---------------------------------------------------------------- homework

    /** The published assignments of the program/batch/period/campus that the student has a submission record for. */
    static List<Map<String, Object>> assignments(Map<String, List<Object>> c, Request r, Store s) {
        long until = parse(c.get("PUBLISH_DATE_LESS_OR_EQUAL"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> a : s.list("homeworkAssignments")) {
            if (!matches(c.get("PROGRAM_ID"), a.get("programId")) || !matches(c.get("BATCH_ID"), a.get("batchId"))
                    || !matches(c.get("PERIOD_ID"), a.get("periodId")) || !matches(c.get("ACADEMY_LOCATION_ID"), a.get("academyLocationId"))
                    || number(a, "publishDate") > until || submission(s, a.get("id"), c.get("STUDENT_ID")) == null) continue;
            Map<String, Object> course = s.byId("courses", a.get("courseId"));
            long due = number(a, "submissionLastDate");
            rows.add(obj("ID", a.get("id"), "SERIAL_NO", rows.size() + 1, "SUBMISSION_LAST_DATE_LONG", due,
                    "PUBLISH_DATE_LONG", a.get("publishDate"), "DOC_ID", items(a.get("documentIds")).isEmpty() ? "" : items(a.get("documentIds")).get(0), "COURSE_NAME", text(course, "name"),
                    "COURSE_CODE", text(course, "code"), "ASSIGNMENT_NAME", a.get("name"), "ASSIGNMENT_TYPE", a.get("type"),
                    "ASSIGN_SECTION_TYPE", a.get("sectionType"), "HWONLINESUBMISSIONS", a.get("onlineSubmission"),
                    "COURSE_VARIANT", a.get("courseVariant"), "SUBMISSION_LAST_DATE", format(s, due),
                    "PUBLISH_DATE", format(s, number(a, "publishDate")), "HW_EXTENDED_DATE", "",
                    "FACULTY_NAME", name(s, a.get("facultyPersonId"))));
        }
        return rows;
    }

    /** The attachments of assignment courseHomeWorkAssignmentId, for an admission of the campus. */
    private static Object assignmentDocuments(Request r, Store s) {
        if (s.byId("admissions", r.need("admissionId")) == null) throw fail(404, "No admission " + r.param("admissionId"));
        Map<String, Object> a = homework(s, r.need("courseHomeWorkAssignmentId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : items(a.get("documentIds"))) {
            Map<String, Object> d = s.byId("attachments", id);
            rows.add(obj("documentId", id, "documentName", d.get("documentName"), "path", d.get("path")));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    private static Object assignment(Request r, Store s) {
        Map<String, Object> a = homework(s, r.need("id"));
        return obj("id", a.get("id"), "name", a.get("name"), "description", a.get("description"));
    }

    /** The submission records of assignment id for student userId. */
    private static Object submissions(Request r, Store s) {
        homework(s, r.need("id"));
        Map<String, Object> g = submission(s, r.param("id"), List.of(r.need("userId")));
        List<Object> rows = new ArrayList<>();
        if (g != null) rows.add(obj("id", g.get("id"), "submissionStatus", g.get("submissionStatus"),
                "resubmissionDueDate", g.get("resubmissionDueDate"), "documents", g.get("documents")));
        return obj("whatever", rows);
    }

    /** Adds uploaded files (by their temp path) to a submission record: {groupHomeWorkAssignmentId, docType, documents[{path, documentName}]}. */
    private static Object saveDocuments(Request r, Store s) {
        Map<String, Object> body = r.json();
        Map<String, Object> g = s.byId("groupHomeworkAssignments", body.get("groupHomeWorkAssignmentId"));
        if (g == null) throw fail(404, "No submission record " + body.get("groupHomeWorkAssignmentId"));
        List<Object> docs = items(body.get("documents"));
        if (docs.isEmpty()) throw fail(400, "No documents");
        List<Object> saved = new ArrayList<>(items(g.get("documents")));
        for (Object o : docs) {
            @SuppressWarnings("unchecked") Map<String, Object> d = (Map<String, Object>) o;
            if (s.find("files", "path", d.get("path")) == null) throw fail(400, "No uploaded file at " + d.get("path"));
            saved.add(obj("path", d.get("path"), "documentName", d.get("documentName"), "docType", body.get("docType")));
        }
        g.put("documents", saved);
        if ("Pending".equals(g.get("submissionStatus"))) g.put("submissionStatus", "Saved");
        return obj("response", "Success", "id", g.get("id"));
    }

    /** Submits a submission record with saved documents: {id, submissionStatus Submitted or ReSubmitted}. */
    private static Object submit(Request r, Store s) {
        Map<String, Object> body = r.json();
        Map<String, Object> g = s.byId("groupHomeworkAssignments", body.get("id"));
        if (g == null) throw fail(404, "No submission record " + body.get("id"));
        String status = text(body, "submissionStatus");
        if (!status.equals("Submitted") && !status.equals("ReSubmitted")) throw fail(400, "Bad status " + status);
        if (items(g.get("documents")).isEmpty()) throw fail(400, "Nothing to submit");
        if (status.equals("ReSubmitted") && number(g, "resubmissionDueDate") < System.currentTimeMillis()) throw fail(400, "Resubmission closed");
        g.put("submissionStatus", status);
        g.put("submittedAt", System.currentTimeMillis());
        return obj("response", "Success", "id", g.get("id"));
    }

    // ---------------------------------------------------------------- session diary, events, drive

    /** The diary entries of the program/batch/period at academyLocationId, oldest first. */
    private static Object sessionDiary(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : s.list("sessionDiaries")) {
            if (!same(d.get("programId"), r.need("programId")) || !same(d.get("batchId"), r.need("batchId"))
                    || !same(d.get("periodId"), r.need("periodId")) || !same(d.get("academyLocationId"), r.need("academyLocationId"))) continue;
            List<Object> docs = new ArrayList<>();
            for (Object id : items(d.get("documentIds"))) {
                Map<String, Object> a = s.byId("attachments", id);
                docs.add(obj("code", id, "value", a.get("documentName"), "secondValue", a.get("path")));
            }
            rows.add(obj("id", d.get("id"), "date_long", d.get("date"), "fromSlot_long", d.get("fromSlot"),
                    "toSlot_long", d.get("toSlot"), "date", format(s, number(d, "date")), "sessionNo", d.get("sessionNo"),
                    "topic", d.get("topic"), "course", text(s.byId("courses", d.get("courseId")), "name"),
                    "facultyName", name(s, d.get("facultyPersonId")), "courseVariant", d.get("courseVariant"), "documents", docs));
        }
        rows.sort((a, b) -> Long.compare(number(a, "date_long"), number(b, "date_long")));
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** The events of the campuses where the student is currently enrolled. */
    private static Object events(Request r, Store s) {
        List<Object> campuses = new ArrayList<>();
        for (Map<String, Object> p : s.all("programBatchStudents", "studentId", r.need("studentId"))) {
            if (Boolean.TRUE.equals(p.get("current"))) campuses.add(p.get("academyLocationId"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : s.list("events")) {
            if (campuses.isEmpty() || !matches(campuses, e.get("academyLocationId"))) continue;
            rows.add(obj("id", e.get("id"), "eventId", e.get("id"), "start_long", e.get("start"), "end_long", e.get("end"),
                    "isCompleteDay", e.get("isCompleteDay"), "title", e.get("title"), "notes", e.get("notes"),
                    "eventBanner", text(e, "bannerPath"), "eventVenue", e.get("venue"), "conductedBy", e.get("conductedBy"),
                    "eventName", e.get("eventName"), "isRecurring", e.get("isRecurring")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The albums shared with user userId. */
    private static Object galleries(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : s.list("galleries")) {
            if (!matches(items(g.get("sharedUserIds")), r.need("userId")) || items(g.get("sharedUserIds")).isEmpty()) continue;
            rows.add(obj("id", g.get("id"), "galleryName", g.get("name"), "description", g.get("description"),
                    "fileCount", s.all("galleryImages", "galleryId", g.get("id")).size()));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The files and hyperlinks of album galleryId. */
    private static Object galleryFiles(Request r, Store s) {
        if (s.byId("galleries", r.need("galleryId")) == null) throw fail(404, "No album " + r.param("galleryId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : s.all("galleryImages", "galleryId", r.param("galleryId"))) {
            rows.add(obj("id", f.get("id"), "galleryId", f.get("galleryId"), "fileType", text(f, "fileType"),
                    "imageName", text(f, "imageName"), "path", text(f, "path"),
                    "labelOfHyperlink", text(f, "labelOfHyperlink"), "addHyperlink", text(f, "addHyperlink")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> homework(Store s, String id) {
        Map<String, Object> a = s.byId("homeworkAssignments", id);
        if (a == null) throw fail(404, "No assignment " + id);
        return a;
    }

    static Map<String, Object> submission(Store s, Object assignmentId, List<Object> students) {
        for (Map<String, Object> g : s.all("groupHomeworkAssignments", "homeworkAssignmentId", assignmentId)) {
            if (students != null && !students.isEmpty() && matches(students, g.get("studentId"))) return g;
        }
        return null;
    }

    private static String name(Store s, Object personId) {
        Map<String, Object> p = s.byId("persons", personId);
        return (text(p, "firstName") + " " + text(p, "lastName")).trim();
    }

    private static long number(Map<String, Object> m, String key) {
        return m.get(key) instanceof Number ? ((Number) m.get(key)).longValue() : 0;
    }

    /** A "yyyy-MM-dd HH:mm:ss" criterion value (UTC) as epoch millis; none: no limit. */
    private static long parse(List<Object> values) {
        if (values == null || values.isEmpty()) return Long.MAX_VALUE;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(String.valueOf(values.get(0))).getTime();
        } catch (java.text.ParseException e) {
            throw fail(400, "Bad date " + values.get(0));
        }
    }

    /** A date (UTC) in the organization's date format. */
    private static String format(Store s, long millis) {
        String df = "dd/MM/yyyy";
        for (Object o : items(s.object("organization").get("settings"))) {
            @SuppressWarnings("unchecked") Map<String, Object> set = (Map<String, Object>) o;
            if ("DF".equals(set.get("fieldCode"))) df = text(set, "value");
        }
        SimpleDateFormat f = new SimpleDateFormat(df, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
