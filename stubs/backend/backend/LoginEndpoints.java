// Stand-in of the school ERP's REST backend: the login screen, the login chain of both of the app's
// stacks (FastNetworking.LoginManager/SwitchStudentManager and Networking.*), the student switch
// and brand-campus look-ups, and the account writes around them. Each reply holds the keys the
// app's parsing code reads, built from the store.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.matches;
import static backend.BackendStandIn.route;
import static backend.Json.obj;
import static backend.Store.items;
import static backend.Store.same;
import static backend.Store.text;

final class LoginEndpoints {

    private LoginEndpoints() {
    }

    static void register() {
        // The licence check: every token request, by password or Google (portal_code=SSO_GOOGLE),
        // is refused with this status and no token, whatever it sends.
        // A request without a grant type is refused as invalid; any other gets the licence status.
        route("*", "oauth/token", true, (r, s) -> {
            r.need("grant_type");
            return obj("status", "Application license expired");
        });

        // Login screen (sent without the Authorization header).
        route("GET", "buildInfo.xml", true, LoginEndpoints::buildInfo);
        route("GET", "rest/userAccountResource/getSocialClientInfo", true, LoginEndpoints::socialClientInfo);
        route("GET", "rest/userAccountResource/findByPlatform", true, LoginEndpoints::platformVersion);
        route("*", "rest/userAccountResource/forgotPassword", true, LoginEndpoints::forgotPassword);
        get("rest/mobilePlatformDetail/findByPlatform", LoginEndpoints::platformVersion);

        // Login chain.
        get("rest/users/findUserDetailsBySocialLoginId", LoginEndpoints::socialLoginUser);
        get("rest/authentication/features", LoginEndpoints::features);
        get("rest/authentication/mobileLogin", LoginEndpoints::mobileLogin);
        get("rest/parent/findAssociatedStudents", LoginEndpoints::associatedStudents);
        get("rest/student/getStudemtAllDetailsById", LoginEndpoints::studentAllDetails);
        get("rest/student/{id}", LoginEndpoints::student);
        get("rest/student", LoginEndpoints::student);
        BackendStandIn.search("STUDENT_LIST", LoginEndpoints::studentList);
        get("rest/users/downloadBase64Image", LoginEndpoints::base64Image);
        get("rest/organization/findAll", LoginEndpoints::organization);
        route("*", "rest/fireBasePersonInfo/saveFireBasePersonInfo", false, LoginEndpoints::saveFireBasePersonInfo);
        get("rest/attendanceALSetting/findByAcademyLocationId", LoginEndpoints::attendanceSetting);
        get("rest/uITranslation/getMobileTranslations", (r, s) -> obj("whatever", s.list("translations")));
        get("rest/authentication/updateCurrentAcademyLocationId", LoginEndpoints::updateCurrentAcademyLocation);
        get("rest/programBatchStudent/findAcadmyLocationByAdmissionId", LoginEndpoints::academyLocationsByAdmission);

        // Dashboard and profile.
        get("rest/parentStudentMapping/getAssociatedSibling", LoginEndpoints::associatedSiblings);
        route("*", "rest/person/removeProfilePhoto", false, LoginEndpoints::removeProfilePhoto);
        route("*", "rest/certificateServiceRequest/withdrawRequest", false, LoginEndpoints::withdrawRequest);
    }

    // ---------------------------------------------------------------- login screen

    private static Object buildInfo(BackendStandIn.Request r, Store s) {
        Map<String, Object> b = s.object("buildInfo");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<buildInfo><buildName>" + text(b, "buildName")
                + "</buildName><buildVersion>" + text(b, "buildVersion") + "</buildVersion></buildInfo>\n";
        return new BackendStandIn.Reply(200, "application/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The social login client of socialId; {} when none is set up (the app then hides its button). */
    private static Object socialClientInfo(BackendStandIn.Request r, Store s) {
        Map<String, Object> c = s.find("socialClients", "socialId", r.need("socialId"));
        return c == null ? obj() : c;
    }

    /** latestVersion and isForceUpdate of the platform (any case); {} when none is set. */
    private static Object platformVersion(BackendStandIn.Request r, Store s) {
        String platform = r.need("platform");
        for (Map<String, Object> p : s.list("platformVersions")) {
            if (text(p, "platform").equalsIgnoreCase(platform)) return p;
        }
        return obj();
    }

    /** code is a user name or e-mail: message "true" (the request is recorded) or "false" (no such user). */
    private static Object forgotPassword(BackendStandIn.Request r, Store s) {
        String code = r.need("code");
        for (Map<String, Object> u : s.list("users")) {
            String email = text(person(s, u), "emailId");
            if (text(u, "code").equalsIgnoreCase(code) || email.equalsIgnoreCase(code)) {
                s.insert("passwordResetRequests", obj("userId", u.get("id"), "code", code, "emailId", email,
                        "requestedAt", System.currentTimeMillis()));
                return obj("message", "true");
            }
        }
        return obj("message", "false");
    }

    // ---------------------------------------------------------------- login chain

    /** Google login: the user whose e-mail is socialLoginUserId; {} when there is none. */
    private static Object socialLoginUser(BackendStandIn.Request r, Store s) {
        if (s.find("socialClients", "socialId", r.need("socialLoginIntegrationId")) == null) {
            throw BackendStandIn.fail(400, "Unknown social login integration");
        }
        String email = r.need("socialLoginUserId");
        for (Map<String, Object> u : s.list("users")) {
            if (text(person(s, u), "emailId").equalsIgnoreCase(email)) return obj("user", userView(s, u));
        }
        return obj();
    }

    /** The token's user: portals, person, campuses (the current one first). */
    private static Object features(BackendStandIn.Request r, Store s) {
        Map<String, Object> u = r.user;
        List<Object> portals = new ArrayList<>();
        for (Object id : items(u.get("portalIds"))) {
            portals.add(obj("id", id, "name", text(s.byId("portals", id), "name")));
        }
        List<Object> locations = new ArrayList<>();
        List<Object> privileges = new ArrayList<>();
        for (Map<String, Object> l : campuses(s, u)) {
            Map<String, Object> academy = s.byId("academies", l.get("academyId"));
            locations.add(obj("id", l.get("id"), "value", l.get("name"), "code", l.get("code"),
                    "academy", obj("id", academy.get("id"), "name", academy.get("name"), "academyType", academy.get("academyType"))));
            privileges.add(obj("accessibleAcademyLocation", obj("academyLocationId", l.get("id"), "academyLocationName", l.get("name"))));
        }
        return obj("user", userView(s, u), "personId", u.get("personId"), "portalId", portals,
                "academyLocationDetailsModel", obj("academyLocations", locations), "academyLocationPrivileges", privileges);
    }

    /** personId is a parent person id: the students linked to it. */
    private static Object associatedStudents(BackendStandIn.Request r, Store s) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : s.all("parentStudentMappings", "parentPersonId", r.need("personId"))) {
            Map<String, Object> st = s.byId("students", m.get("studentId"));
            Map<String, Object> p = s.byId("persons", st.get("personId"));
            out.add(obj("id", st.get("id"), "code", st.get("code"), "emailId", p.get("emailId"), "firstName", p.get("firstName"),
                    "middleName", text(p, "middleName"), "lastName", p.get("lastName"), "person", obj("id", p.get("id"))));
        }
        return obj("whatever", out, "total", out.size());
    }

    /** Admissions (the one at the user's current campus first), current and past program batches. */
    private static Object studentAllDetails(BackendStandIn.Request r, Store s) {
        Map<String, Object> st = student(s, r.need("studentId"));
        Object campus = r.user.get("currentAcademyLocationId");
        List<Map<String, Object>> admissions = s.all("admissions", "studentId", st.get("id"));
        admissions.sort((a, b) -> Boolean.compare(!same(a.get("academyLocationId"), campus), !same(b.get("academyLocationId"), campus)));
        List<Object> admissionDetails = new ArrayList<>();
        for (Map<String, Object> a : admissions) {
            Map<String, Object> l = s.byId("academyLocations", a.get("academyLocationId"));
            admissionDetails.add(obj("id", a.get("id"), "code", a.get("code"), "admissionDate", a.get("admissionDate"),
                    "academy", obj("id", l.get("id"), "value", l.get("name"))));
        }
        Map<String, Object> current = currentBatch(s, st, admissions.isEmpty() ? null : admissions.get(0).get("id"));
        List<Object> past = new ArrayList<>();
        for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", st.get("id"))) {
            if (Boolean.FALSE.equals(pbs.get("current"))) past.add(batchView(s, pbs));
        }
        return obj("whatever", List.of(obj("studentId", st.get("id"), "admissionDetails", admissionDetails,
                "programBatchDetails", current == null ? obj() : batchView(s, current), "pastProgramBatchDetails", past)));
    }

    /** rest/student/{id}, or the old stack's rest/student?studentId=: the student's person. */
    private static Object student(BackendStandIn.Request r, Store s) {
        Map<String, Object> st = student(s, r.vars.containsKey("id") ? r.vars.get("id") : r.need("studentId"));
        Map<String, Object> p = s.byId("persons", st.get("personId"));
        Map<String, Object> person;
        Map<String, Object> out = obj("id", st.get("id"), "version", st.get("version"), "code", st.get("code"), "person", person = obj("id", p.get("id"),
                "firstName", p.get("firstName"), "middleName", p.get("middleName"), "lastName", p.get("lastName"),
                "emailId", p.get("emailId"), "mobileCountryCode", p.get("mobileCountryCode"), "mobileNumber", p.get("mobileNumber"),
                "phoneCountryCode", p.get("phoneCountryCode"), "phoneAreaCode", p.get("phoneAreaCode"), "phoneNo", p.get("phoneNo"),
                "category", p.get("category"), "castCategory", valueOf(p.get("casteCategory")), "genderCSM", valueOf(p.get("gender")),
                "bloodGroup", p.get("bloodGroup"), "religion", valueOf(p.get("religion")), "birthDate", p.get("birthDate")));
        // The contact form re-sends these; it needs each key present, null or not.
        for (String k : new String[]{"alternateMobileCountryCode", "alternateMobileNo", "alternateEmailId", "phoneAreaCode",
                "bloodGroup", "category", "maritalStatus", "secondaryCitizenship", "domicile", "idtype"}) person.put(k, p.get(k));
        return out;
    }

    /** STUDENT_LIST: students by STATUS, STUDENT_ID (code), and an admission by ADMISSION_STATUS and ACADEMY_LOCATION_ID. */
    private static List<Map<String, Object>> studentList(Map<String, List<Object>> c, BackendStandIn.Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> st : s.list("students")) {
            if (!matches(c.get("STATUS"), st.get("active")) || !matches(c.get("STUDENT_ID"), st.get("code"))) continue;
            boolean admitted = false;
            for (Map<String, Object> a : s.all("admissions", "studentId", st.get("id"))) {
                admitted |= matches(c.get("ADMISSION_STATUS"), a.get("active")) && matches(c.get("ACADEMY_LOCATION_ID"), a.get("academyLocationId"));
            }
            if (!admitted) continue;
            Map<String, Object> p = s.byId("persons", st.get("personId"));
            rows.add(obj("ID", st.get("id"), "STUDENT_ID", st.get("code"), "FIRST_NAME", p.get("firstName"),
                    "LAST_NAME", p.get("lastName"), "EMAIL_ID", p.get("emailId"), "ADDRESS", p.get("address"),
                    "FATHERS_FULL_NAME", st.get("fatherName"), "MOTHERS_FULL_NAME", st.get("motherName"),
                    "PERSON_IMAGE", text(p, "photoPath")));
        }
        return rows;
    }

    /** The stored image at imagePath as base64 in "value"; 404 when there is none. */
    private static Object base64Image(BackendStandIn.Request r, Store s) {
        Map<String, Object> f = s.find("files", "path", r.need("imagePath"));
        if (f == null) throw fail(404, "No image at " + r.param("imagePath"));
        return obj("value", f.get("base64"));
    }

    /** Date format setting first, then time format, and the currency. */
    private static Object organization(BackendStandIn.Request r, Store s) {
        Map<String, Object> org = s.object("organization");
        List<Object> settings = new ArrayList<>();
        for (Object o : items(org.get("settings"))) {
            @SuppressWarnings("unchecked") Map<String, Object> st = (Map<String, Object>) o;
            settings.add(obj("id", st.get("id"), "value", st.get("value"), "setting", obj("fieldCode", st.get("fieldCode"), "name", st.get("name"))));
        }
        return obj("id", org.get("id"), "name", org.get("name"), "organizationSettings", settings, "currency", org.get("currency"));
    }

    /**
     * Registers a device for push messages: a JSON body {devicePlatForm, deviceTokenId, personId{id}, id?}
     * (id updates that record), or, from the old stack, a bare GET for the token's user. Replies the
     * record id as "response" (as "firebaseID" to the old stack).
     */
    private static Object saveFireBasePersonInfo(BackendStandIn.Request r, Store s) {
        Object personId;
        Object platform;
        Object deviceToken;
        Object id;
        if (r.body != null) {
            Map<String, Object> b = r.json();
            @SuppressWarnings("unchecked") Map<String, Object> person = b.get("personId") instanceof Map ? (Map<String, Object>) b.get("personId") : null;
            if (person == null || person.get("id") == null) throw fail(400, "personId.id is required");
            if (text(b, "devicePlatForm").isEmpty()) throw fail(400, "devicePlatForm is required");
            personId = person.get("id");
            platform = b.get("devicePlatForm");
            deviceToken = b.get("deviceTokenId");
            id = b.get("id");
        } else {
            personId = r.user.get("id");
            platform = r.param("devicePlatForm") == null ? "ANDROID" : r.param("devicePlatForm");
            deviceToken = r.param("deviceTokenId");
            id = r.param("id");
        }
        Map<String, Object> rec = s.byId("fireBasePersonInfos", id);
        if (rec == null) rec = s.insert("fireBasePersonInfos", obj());
        rec.put("personId", personId);
        rec.put("devicePlatForm", platform);
        rec.put("deviceTokenId", deviceToken == null ? "" : deviceToken);
        rec.put("loggedIn", true);
        return r.body != null ? obj("response", rec.get("id")) : obj("firebaseID", rec.get("id"));
    }

    /** The campus's attendance types as whatever[]; the app spells the parameter academyLocatonId. */
    private static Object attendanceSetting(BackendStandIn.Request r, Store s) {
        String campus = r.param("academyLocatonId") != null ? r.param("academyLocatonId") : r.need("academyLocationId");
        return obj("whatever", s.all("attendanceSettings", "academyLocationId", campus));
    }

    /** Makes academyLocationId (one of the user's campuses) the user's current campus. */
    private static Object updateCurrentAcademyLocation(BackendStandIn.Request r, Store s) {
        String campus = r.need("academyLocationId");
        if (!in(r.user.get("academyLocationIds"), campus)) {
            throw fail(400, "Campus " + campus + " is not one of the user's campuses");
        }
        r.user.put("currentAcademyLocationId", Long.valueOf(campus));
        return obj("response", "Success", "academyLocationId", r.user.get("currentAcademyLocationId"));
    }

    /** The campuses of the comma-separated admissionIds, each once, as {id, value}. */
    private static Object academyLocationsByAdmission(BackendStandIn.Request r, Store s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : r.need("admissionIds").split(",")) {
            Map<String, Object> a = s.byId("admissions", id.trim());
            if (a == null) continue;
            Map<String, Object> l = s.byId("academyLocations", a.get("academyLocationId"));
            boolean seen = false;
            for (Map<String, Object> o : out) seen |= same(o.get("id"), l.get("id"));
            if (!seen) out.add(obj("id", l.get("id"), "value", l.get("name")));
        }
        return obj("whatever", BackendStandIn.page(out, r), "total", out.size());
    }

    // ---------------------------------------------------------------- dashboard and profile

    /** All the children of parentUserId, each with the parent person id that leads to it. */
    private static Object associatedSiblings(BackendStandIn.Request r, Store s) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : s.all("parentStudentMappings", "parentUserId", r.need("parentUserId"))) {
            Map<String, Object> st = s.byId("students", m.get("studentId"));
            Map<String, Object> p = s.byId("persons", st.get("personId"));
            Map<String, Object> pbs = currentBatch(s, st, null);
            Map<String, Object> program = pbs == null ? null : s.byId("programs", pbs.get("programId"));
            out.add(obj("id", m.get("id"), "parentUserId", m.get("parentUserId"), "parentPersonId", m.get("parentPersonId"),
                    "studentId", st.get("id"), "studentPersonId", p.get("id"), "studentCode", st.get("code"),
                    "studentName", (text(p, "firstName") + " " + text(p, "lastName")).trim(),
                    "firstName", p.get("firstName"), "lastName", p.get("lastName"),
                    "programName", program == null ? null : program.get("name"), "relation", m.get("relation")));
        }
        return obj("whatever", out);
    }

    /** Drops the person's photo: response "Success", or a message when there was none. */
    private static Object removeProfilePhoto(BackendStandIn.Request r, Store s) {
        Map<String, Object> p = s.byId("persons", r.need("personId"));
        if (p == null) throw fail(404, "No person " + r.param("personId"));
        String path = text(p, "photoPath");
        if (path.isEmpty()) return obj("response", "No profile photo");
        s.list("files").removeIf(f -> same(f.get("path"), path));
        p.put("photoPath", "");
        return obj("response", "Success");
    }

    /** Marks the service request serviceRequestId as withdrawn. */
    private static Object withdrawRequest(BackendStandIn.Request r, Store s) {
        Map<String, Object> req = s.byId("serviceRequests", r.need("serviceRequestId"));
        if (req == null) throw fail(404, "No service request " + r.param("serviceRequestId"));
        if ("WITHDRAWN".equals(req.get("status"))) return obj("response", "Already withdrawn", "status", "WITHDRAWN");
        req.put("status", "WITHDRAWN");
        req.put("withdrawnBy", r.user.get("id"));
        return obj("response", "Success", "status", "WITHDRAWN");
    }

    // ---------------------------------------------------------------- the old stack's profile

    /**
     * The old stack's "mobileLogin": one flattened profile of the token's user, or for a parent, of
     * the first child linked to the parent's person, with the parent in parentDetails.
     */
    @SuppressWarnings("unchecked")
    private static Object mobileLogin(BackendStandIn.Request r, Store s) {
        Map<String, Object> u = r.user;
        Map<String, Object> st = s.byId("students", u.get("id"));
        if (in(u.get("portalIds"), 7)) {
            Map<String, Object> m = s.find("parentStudentMappings", "parentPersonId", u.get("personId"));
            st = m == null ? null : s.byId("students", m.get("studentId"));
        }
        Map<String, Object> p = st == null ? person(s, u) : s.byId("persons", st.get("personId"));
        Map<String, Object> org = s.object("organization");
        Map<String, Object> out = obj("portalIds", u.get("portalIds"), "userId", st == null ? u.get("id") : st.get("id"),
                "personId", p.get("id"), "userCode", st == null ? u.get("code") : st.get("code"),
                "firstName", p.get("firstName"), "middleName", p.get("middleName"), "lastName", p.get("lastName"),
                "emailId", p.get("emailId"), "mobileCountryCode", p.get("mobileCountryCode"), "mobileNumber", p.get("mobileNumber"),
                "phoneCountryCode", p.get("phoneCountryCode"), "phoneNo", p.get("phoneNo"), "genderCSM", p.get("gender"),
                "bloodGroup", p.get("bloodGroup"), "religion", p.get("religion"), "address", p.get("address"),
                "studentCategory", p.get("category"), "casteCategory", p.get("casteCategory"), "dobLong", p.get("birthDate"),
                "academyCurrency", text((Map<String, Object>) org.get("currency"), "code"));
        for (Object o : items(org.get("settings"))) {
            Map<String, Object> set = (Map<String, Object>) o;
            if ("DF".equals(set.get("fieldCode"))) out.put("academyDateFormat", set.get("value"));
            if ("TF".equals(set.get("fieldCode"))) out.put("academyTimeFormat", set.get("value"));
        }
        if (in(u.get("portalIds"), 7)) {
            Map<String, Object> up = person(s, u);
            out.put("parentDetails", obj("personId", u.get("personId"), "userId", u.get("id"), "userCode", u.get("code"),
                    "firstName", up.get("firstName"), "lastName", up.get("lastName")));
        }
        if (st == null) return out;
        List<Map<String, Object>> admissions = s.all("admissions", "studentId", st.get("id"));
        Map<String, Object> first = admissions.isEmpty() ? obj() : admissions.get(0);
        Map<String, Object> campus = s.byId("academyLocations", first.get("academyLocationId"));
        List<Object> campusIds = new ArrayList<>();
        List<Object> admissionDetails = new ArrayList<>();
        for (Map<String, Object> a : admissions) {
            if (!in(campusIds, a.get("academyLocationId"))) campusIds.add(a.get("academyLocationId"));
            admissionDetails.add(obj("id", a.get("id"), "code", a.get("code"), "admissionDate", a.get("admissionDate")));
        }
        Map<String, Object> current = currentBatch(s, st, first.get("id"));
        List<Object> past = new ArrayList<>();
        for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", st.get("id"))) {
            if (Boolean.FALSE.equals(pbs.get("current"))) past.add(batchView(s, pbs));
        }
        out.putAll(obj("id", first.get("id"), "admissionCode", first.get("code"), "admissionDate", first.get("admissionDate"),
                "admissionDetails", admissionDetails, "academyLocationIds", campusIds,
                "academyLocationName", campus == null ? null : campus.get("name"),
                "academyType", campus == null ? null : text(s.byId("academies", campus.get("academyId")), "academyType"),
                "fatherName", st.get("fatherName"), "motherName", st.get("motherName"), "photoURL", text(p, "photoPath"),
                "pastAndPresentProgramList", List.of(obj("programBatchDetails", current == null ? null : batchView(s, current),
                        "pastProgramBatchDetails", past)),
                "arrayOfAttendanceTypes", s.all("attendanceSettings", "academyLocationId", first.get("academyLocationId")),
                "arrayOfMobileTranslations", s.list("translations")));
        return out;
    }

    // ---------------------------------------------------------------- shared views

    private static Map<String, Object> person(Store s, Map<String, Object> user) {
        Map<String, Object> p = s.byId("persons", user.get("personId"));
        return p == null ? obj() : p;
    }

    private static Map<String, Object> userView(Store s, Map<String, Object> u) {
        Map<String, Object> p = person(s, u);
        return obj("id", u.get("id"), "code", u.get("code"), "emailId", p.get("emailId"), "firstName", p.get("firstName"),
                "middleName", p.get("middleName"), "lastName", p.get("lastName"));
    }

    /** The user's campuses, the current one first. */
    private static List<Map<String, Object>> campuses(Store s, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : items(u.get("academyLocationIds"))) {
            Map<String, Object> l = s.byId("academyLocations", id);
            if (same(id, u.get("currentAcademyLocationId"))) out.add(0, l);
            else out.add(l);
        }
        return out;
    }

    private static Map<String, Object> student(Store s, Object id) {
        Map<String, Object> st = s.byId("students", id);
        if (st == null) throw fail(404, "No student " + id);
        return st;
    }

    /** The student's current program batch, of this admission when there is one. */
    private static Map<String, Object> currentBatch(Store s, Map<String, Object> st, Object admissionId) {
        Map<String, Object> found = null;
        for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", st.get("id"))) {
            if (!Boolean.TRUE.equals(pbs.get("current"))) continue;
            if (same(pbs.get("admissionId"), admissionId)) return pbs;
            if (found == null) found = pbs;
        }
        return found;
    }

    private static Map<String, Object> batchView(Store s, Map<String, Object> pbs) {
        Map<String, Object> program = s.byId("programs", pbs.get("programId"));
        Map<String, Object> batch = s.byId("batches", pbs.get("batchId"));
        Map<String, Object> period = s.byId("periods", pbs.get("periodId"));
        Map<String, Object> section = s.byId("sections", pbs.get("sectionId"));
        return obj("id", pbs.get("id"), "academyLocationId", pbs.get("academyLocationId"),
                "programId", pbs.get("programId"), "programName", text(program, "name"), "programGroupId", program == null ? null : program.get("programGroupId"),
                "batchId", pbs.get("batchId"), "batchName", text(batch, "name"), "batchPrintName", text(batch, "printName"),
                "periodId", pbs.get("periodId"), "periodName", text(period, "name"), "periodPrintName", text(period, "printName"),
                "sectionId", pbs.get("sectionId"), "sectionName", section == null ? null : section.get("name"),
                "progBatchSeatTypeId", pbs.get("progBatchSeatTypeId"));
    }

    /** True when the list holds this value. */
    private static boolean in(Object list, Object value) {
        for (Object v : items(list)) {
            if (same(v, value)) return true;
        }
        return false;
    }

    private static Map<String, Object> valueOf(Object v) {
        return v == null ? null : obj("value", v);
    }
}
