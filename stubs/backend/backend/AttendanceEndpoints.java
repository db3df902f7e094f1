// Stand-in of the school ERP's REST backend: student attendance. Summaries per program and section
// (complete day, multiple session) or per course, the consolidated course figures, the day marks
// of one section or course, a period's range, the filter's program/batch/period/section and course
// look-ups, and the marks logged by scanning a class QR code. Everything is counted from the
// store's attendanceRecords.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import static backend.Store.same;
import static backend.Store.text;

final class AttendanceEndpoints {

    private AttendanceEndpoints() {
    }

    static void register() {
        String base = "rest/studentAttendanceDashboardStudentWise/";
        get(base + "getAttendanceSummary", AttendanceEndpoints::summary);
        get(base + "findStudentAttendanceSummaryForCoreErp", AttendanceEndpoints::courseSummary);
        get(base + "getStudentAttendanceStatusRecords", AttendanceEndpoints::records);
        get("rest/programBatchPeriodConfiguration/findByPeriodId", AttendanceEndpoints::periodRange);
        get("rest/section/findAttendanceProgramSection", AttendanceEndpoints::programSection);
        get("rest/courseVariant/getAttendanceCourses", AttendanceEndpoints::courses);
        get("rest/courseVariant/getAttendanceCourseVariant", AttendanceEndpoints::courseVariants);
        post("rest/studentAttendance/saveCourseAttendanceViaQR", (r, s) -> logByQr(r, s, true));
        post("rest/studentAttendance/saveProgramAttendanceViaQR", (r, s) -> logByQr(r, s, false));
    }

    // ---------------------------------------------------------------- helpers

    /** The student of the request: the token's user, or a child of the token's parent user; else 403. */
    private static String student(Request r, Store s) {
        String id = r.need("studentId");
        if (same(r.user.get("id"), id)) return id;
        for (Map<String, Object> m : s.all("parentStudentMappings", "parentUserId", r.user.get("id"))) {
            if (same(m.get("studentId"), id)) return id;
        }
        throw fail(403, "Student " + id + " is not yours");
    }

    /** A filter parameter: absent, empty or "0" means no filter. */
    private static String filter(Request r, String name) {
        String v = r.param(name);
        return v == null || v.equals("0") ? null : v;
    }

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    /** A "yyyy-M-d" date parameter as epoch millis at the day's start (UTC); null when absent; 400 when unreadable. */
    private static Long day(Request r, String name) {
        String v = r.param(name);
        if (v == null) return null;
        try {
            return dayFormat().parse(v).getTime();
        } catch (java.text.ParseException e) {
            throw fail(400, "Bad date " + name + "=" + v);
        }
    }

    /** The student's marks of one type, kept by the request's program, batch, period, section, course and dates. */
    static List<Map<String, Object>> marks(Request r, Store s, String type) {
        String student = student(r, s);
        Long from = day(r, "startDate");
        Long to = day(r, "endDate");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : s.all("attendanceRecords", "studentId", student)) {
            if (!same(m.get("attendanceType"), type)) continue;
            boolean keep = true;
            for (String key : new String[]{"programId", "batchId", "periodId", "sectionId", "courseId", "courseVariantId"}) {
                String want = filter(r, key);
                if (want != null && !same(m.get(key), want)) keep = false;
            }
            long date = ((Number) m.get("date")).longValue();
            if (from != null && date < from || to != null && date > to) keep = false;
            if (keep) out.add(m);
        }
        return out;
    }

    private static boolean present(Map<String, Object> m) {
        return "Present".equalsIgnoreCase(text(m, "attendanceStatus"));
    }

    private static boolean absent(Map<String, Object> m) {
        return "Absent".equalsIgnoreCase(text(m, "attendanceStatus"));
    }

    /** One summary row per group of marks: names from the store, total, present and absent counts. */
    static List<Map<String, Object>> summarise(Store s, List<Map<String, Object>> marks, boolean byCourse) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> m : marks) {
            String key = byCourse ? text(m, "courseVariantId") : text(m, "programId") + "/" + text(m, "sectionId");
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (List<Map<String, Object>> g : groups.values()) {
            Map<String, Object> first = g.get(0);
            Map<String, Object> variant = s.byId("courseVariants", first.get("courseVariantId"));
            int present = (int) g.stream().filter(AttendanceEndpoints::present).count();
            int absent = (int) g.stream().filter(AttendanceEndpoints::absent).count();
            rows.add(obj("programName", text(s.byId("programs", first.get("programId")), "name"),
                    "sectionId", first.get("sectionId"), "sectionCode", text(s.byId("sections", first.get("sectionId")), "name"),
                    "courseId", first.get("courseId"), "courseName", text(s.byId("courses", first.get("courseId")), "name"),
                    "courseVariantId", first.get("courseVariantId"), "facultyName", text(variant, "facultyName"),
                    "totalRecords", g.size(), "presentRecords", present, "absentRecords", absent));
        }
        return rows;
    }

    private static double percent(int part, int total) {
        return total == 0 ? 0 : Math.round(part * 1000.0 / total) / 10.0;
    }

    // ---------------------------------------------------------------- summaries

    /** Complete-day or multiple-session attendance (attendanceType), one row per program and section. */
    private static Object summary(Request r, Store s) {
        String type = r.need("attendanceType");
        List<Map<String, Object>> rows = summarise(s, marks(r, s, type), false);
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /**
     * Course-level attendance, one row per course variant whose present percentage lies within
     * attendancePercentageFrom..To; with viewAttendanceType=CONSOLIDATE one row of all those marks
     * with the percentages.
     */
    private static Object courseSummary(Request r, Store s) {
        double from = r.param("attendancePercentageFrom") == null ? 0 : Double.parseDouble(r.param("attendancePercentageFrom"));
        double to = r.param("attendancePercentageTo") == null ? 100 : Double.parseDouble(r.param("attendancePercentageTo"));
        List<Map<String, Object>> marks = marks(r, s, "COURSE_LEVEL");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : summarise(s, marks, true)) {
            double p = percent((Integer) row.get("presentRecords"), (Integer) row.get("totalRecords"));
            if (p < from || p > to) continue;
            rows.add(row);
            for (Map<String, Object> m : marks) if (same(m.get("courseVariantId"), row.get("courseVariantId"))) kept.add(m);
        }
        if ("CONSOLIDATE".equals(r.param("viewAttendanceType"))) {
            int present = (int) kept.stream().filter(AttendanceEndpoints::present).count();
            int absent = (int) kept.stream().filter(AttendanceEndpoints::absent).count();
            rows = List.of(obj("totalRecords", kept.size(), "presentRecords", present, "absentRecords", absent,
                    "presentPercentage", percent(present, kept.size()), "absentPercentage", percent(absent, kept.size())));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** The day marks of one section (complete day, multiple session) or course, between the dates. */
    private static Object records(Request r, Store s) {
        String type = r.need("attendanceType");
        r.need(type.equals("COURSE_LEVEL") ? "courseId" : "sectionId");
        SimpleDateFormat f = dayFormat();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : marks(r, s, type)) {
            rows.add(obj("id", m.get("id"), "attendanceDate", f.format(new Date(((Number) m.get("date")).longValue())),
                    "attendanceStatus", m.get("attendanceStatus"), "sessionName", m.get("sessionName"),
                    "programName", text(s.byId("programs", m.get("programId")), "name"),
                    "courseName", text(s.byId("courses", m.get("courseId")), "name")));
        }
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** The start and end of a period. */
    private static Object periodRange(Request r, Store s) {
        Map<String, Object> p = s.byId("periods", r.need("periodId"));
        if (p == null) throw fail(404, "No period " + r.param("periodId"));
        return obj("id", p.get("id"), "periodId", p.get("id"), "startDate", p.get("startDate"), "endDate", p.get("endDate"));
    }

    // ---------------------------------------------------------------- filter look-ups

    /**
     * The filter's chain as {id, value, code}: the student's programs at academyLocationIds, the
     * student's batches of programId, the periods of batchId, or the program sections of periodId.
     */
    private static Object programSection(Request r, Store s) {
        String student = student(r, s);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> enrolments = s.all("programBatchStudents", "studentId", student);
        if (r.param("academyLocationIds") != null) {
            List<String> campuses = List.of(r.param("academyLocationIds").split(","));
            for (Map<String, Object> e : enrolments) {
                Map<String, Object> p = s.byId("programs", e.get("programId"));
                if (campuses.contains(text(e, "academyLocationId")) && rows.stream().noneMatch(x -> same(x.get("id"), p.get("id")))) {
                    rows.add(obj("id", p.get("id"), "value", p.get("name"), "code", p.get("code")));
                }
            }
        } else if (r.param("programId") != null) {
            for (Map<String, Object> e : enrolments) {
                if (!same(e.get("programId"), r.param("programId"))) continue;
                Map<String, Object> b = s.byId("batches", e.get("batchId"));
                rows.add(obj("id", b.get("id"), "value", b.get("name")));
            }
        } else if (r.param("batchId") != null) {
            for (Map<String, Object> p : s.all("periods", "batchId", r.param("batchId"))) rows.add(obj("id", p.get("id"), "value", p.get("name")));
        } else {
            for (Map<String, Object> c : s.all("sections", "periodId", r.need("periodId"))) {
                if (c.get("courseIds") == null) rows.add(obj("id", c.get("id"), "value", c.get("name"))); // not a course's section
            }
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The courses of programId in periodId that have a variant, as {id, value}. */
    private static Object courses(Request r, Store s) {
        student(r, s);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.all("courses", "periodId", r.need("periodId"))) {
            if (!same(c.get("programId"), r.need("programId")) || s.find("courseVariants", "courseId", c.get("id")) == null) continue;
            rows.add(obj("id", c.get("id"), "value", c.get("name"), "code", c.get("code")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The variants of courseId (in periodId when sent), as {id, courseVariantCode}. */
    private static Object courseVariants(Request r, Store s) {
        String period = filter(r, "periodId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : s.all("courseVariants", "courseId", r.need("courseId"))) {
            if (period == null || same(v.get("periodId"), period)) rows.add(obj("id", v.get("id"), "courseVariantCode", v.get("courseVariantCode")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    // ---------------------------------------------------------------- QR attendance

    /**
     * Body {studentId, qrCode}: the code must be one of attendanceQrCodes of this route's kind
     * (course or program) and the student one of its section; it adds that day's Present mark once.
     */
    private static Object logByQr(Request r, Store s, boolean course) {
        Map<String, Object> body = r.json();
        r.params.put("studentId", text(body, "studentId"));
        String student = student(r, s);
        Map<String, Object> code = s.find("attendanceQrCodes", "code", text(body, "qrCode").trim());
        if (code == null || same(code.get("attendanceType"), "COURSE_LEVEL") != course) throw fail(400, "This QR code is not valid for your attendance.");
        Map<String, Object> variant = course ? s.byId("courseVariants", code.get("courseVariantId")) : null;
        Object section = course ? variant.get("sectionId") : code.get("sectionId");
        Map<String, Object> enrolment = null;
        for (Map<String, Object> e : s.all("programBatchStudents", "studentId", student)) {
            if (same(e.get("sectionId"), section) && Boolean.TRUE.equals(e.get("current"))) enrolment = e;
        }
        if (enrolment == null) throw fail(400, "You are not in the class of this QR code.");
        for (Map<String, Object> m : s.all("attendanceRecords", "studentId", student)) {
            if (same(m.get("date"), code.get("date")) && same(m.get("attendanceType"), code.get("attendanceType"))
                    && (!course || same(m.get("courseVariantId"), variant.get("id")))) {
                throw fail(400, "Your attendance is already recorded for this class.");
            }
        }
        Map<String, Object> mark = obj("studentId", Long.valueOf(student), "attendanceType", code.get("attendanceType"),
                "programId", enrolment.get("programId"), "batchId", enrolment.get("batchId"), "periodId", enrolment.get("periodId"),
                "sectionId", section, "date", code.get("date"), "attendanceStatus", "Present", "qrCodeId", code.get("id"));
        if (course) {
            mark.put("courseId", variant.get("courseId"));
            mark.put("courseVariantId", variant.get("id"));
        }
        s.insert("attendanceRecords", mark);
        String what = course ? text(s.byId("courses", variant.get("courseId")), "name") : text(s.byId("sections", section), "name");
        return obj("id", mark.get("id"), "message", "Attendance recorded: " + what + ", " + dayFormat().format(new Date(((Number) code.get("date")).longValue())) + ".");
    }
}
