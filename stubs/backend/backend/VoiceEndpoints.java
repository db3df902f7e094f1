// Stand-in of the voice assistant's dialog service (what the Aimybox core stand-in asks): answers a
// query about the student from the store: the attendance rows, the time table's course links
// ("TT,<courseId>,<courseName>"), the assignment links (the assignment id), or a plain text.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.route;
import static backend.Json.obj;
import static backend.Store.same;
import static backend.Store.text;

final class VoiceEndpoints {

    private VoiceEndpoints() {
    }

    static void register() {
        // The assistant's key (the VAConfiguration drop-down's AimyboxKey) stands for the session.
        route("POST", "aimybox/request", true, VoiceEndpoints::dialog);
    }

    /** {query, key, studentId, academyLocationId, programId, batchId, periodId}: {query, replies[{type, ...}]}. */
    private static Object dialog(Request r, Store s) {
        Map<String, Object> b = r.json();
        Map<String, Object> key = s.find("dropDowns", "code", "AimyboxKey");
        if (key == null || !same(key.get("value"), b.get("key"))) throw fail(403, "Unknown assistant key");
        r.user = s.byId("users", b.get("studentId"));
        if (r.user == null) throw fail(404, "No student " + b.get("studentId"));
        for (String k : new String[]{"studentId", "programId", "batchId", "periodId"}) r.params.put(k, text(b, k));
        String query = text(b, "query").toLowerCase(Locale.ROOT);
        List<Object> replies = new ArrayList<>();
        if (query.contains("attendance")) {
            String type = text(s.find("attendanceSettings", "academyLocationId", b.get("academyLocationId")), "studentAttendanceType");
            List<Map<String, Object>> rows = AttendanceEndpoints.summarise(s, AttendanceEndpoints.marks(r, s, type), "COURSE_LEVEL".equals(type));
            for (Map<String, Object> row : rows) row.put("attendanceType", type);
            replies.add(obj("type", "text", "text", rows.isEmpty() ? "No attendance is marked yet." : "Your attendance:"));
            if (!rows.isEmpty()) replies.add(obj("type", "attendance", "rows", rows));
        } else if (query.contains("time table") || query.contains("timetable")) {
            List<Object> links = new ArrayList<>();
            for (Map<String, Object> e : s.all("courseEnrollments", "studentId", b.get("studentId"))) {
                if (Boolean.TRUE.equals(e.get("withdrawn")) || !same(e.get("periodId"), b.get("periodId"))) continue;
                String name = text(s.byId("courses", e.get("courseId")), "name");
                links.add(obj("text", name, "url", "TT," + e.get("courseId") + "," + name));
            }
            replies.add(obj("type", "text", "text", "Your courses' time tables:"));
            replies.add(obj("type", "links", "buttons", links));
        } else if (query.contains("assignment") || query.contains("homework")) {
            // Only what the homework search returns the student, so that each link opens.
            Map<String, List<Object>> c = new HashMap<>();
            for (String[] k : new String[][]{{"PROGRAM_ID", "programId"}, {"BATCH_ID", "batchId"}, {"PERIOD_ID", "periodId"},
                    {"ACADEMY_LOCATION_ID", "academyLocationId"}, {"STUDENT_ID", "studentId"}}) c.put(k[0], Collections.singletonList(b.get(k[1])));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            c.put("PUBLISH_DATE_LESS_OR_EQUAL", List.of(f.format(new Date())));
            List<Object> links = new ArrayList<>();
            for (Map<String, Object> row : LearningEndpoints.assignments(c, r, s)) {
                Map<String, Object> a = s.byId("homeworkAssignments", row.get("ID"));
                Map<String, Object> g = LearningEndpoints.submission(s, a.get("id"), List.of(b.get("studentId")));
                links.add(obj("text", text(a, "name") + " (" + g.get("submissionStatus") + ")", "url", String.valueOf(a.get("id"))));
            }
            replies.add(obj("type", "text", "text", "Your assignments:"));
            replies.add(obj("type", "links", "buttons", links));
        } else {
            replies.add(obj("type", "text", "text", "I can tell you about your attendance, time table and assignments."));
        }
        return obj("query", text(b, "query"), "replies", replies);
    }
}
