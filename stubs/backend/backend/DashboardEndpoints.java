// Stand-in of the school ERP's REST backend: the dashboard (module tiles, logo, currencies, voice
// assistant setting, programs, re-registration terms, logout, the drawer's feedback addresses and
// password reset), the notification badge and list,
// circulars, and the stored files they show or download. Each reply holds the keys the app's code
// reads, built from the store.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.crypto.Cipher;

import backend.BackendStandIn.Reply;
import backend.BackendStandIn.Request;

import static backend.BackendStandIn.fail;
import static backend.BackendStandIn.get;
import static backend.BackendStandIn.page;
import static backend.BackendStandIn.route;
import static backend.Json.obj;
import static backend.Store.items;
import static backend.Store.same;
import static backend.Store.text;

final class DashboardEndpoints {

    private DashboardEndpoints() {
    }

    static void register() {
        // Dashboard.
        get("rest/authentication/featurePrivilegesForMobileApp", DashboardEndpoints::featurePrivileges);
        get("rest/academyLocation/downloadLogo", DashboardEndpoints::logo);
        get("rest/feePlan/findAllActiveCurrency", DashboardEndpoints::activeCurrencies);
        get("rest/dropDown/findAll", DashboardEndpoints::dropDowns);
        get("rest/programBatchStudent/findAllProgramsByStudentId", DashboardEndpoints::programsByStudent);
        get("rest/gradePaymentTermsResource/findLayoutCurrentAndNextPaymentTerm", DashboardEndpoints::paymentTerms);
        get("rest/fireBasePersonInfo/logOutFireBase", DashboardEndpoints::logOutFireBase);
        get("logout", DashboardEndpoints::logout);
        get("rest/MobileApplicationFeedBack/getMobileFeedbackEmails", (r, s) -> obj("whatever", page(s.list("feedbackEmails"), r)));
        route("POST", "rest/users/resetPassword", false, DashboardEndpoints::resetPassword);

        // Notifications and circulars.
        get("rest/systemInternalMessagesResource/findUnreadMessageCount", DashboardEndpoints::unreadCount);
        get("rest/systemInternalMessagesResource/findAllByUserIdAndType", DashboardEndpoints::messages);
        get("rest/systemInternalMessagesResource/findAdhocNotificationByUserId", DashboardEndpoints::circulars);
        route("PUT", "rest/systemInternalMessagesResource/changeMessageStatus", false, DashboardEndpoints::markRead);
        get("rest/systemInternalMessagesResource/downloadAttachment/{id}", DashboardEndpoints::attachment);

        // Stored photos (loaded by Glide, so without the Authorization header), a path of up to 6 parts.
        String path = "resources/images/uploads";
        for (int k = 0; k < 6; k++) {
            path += "/{p" + k + "}";
            route("GET", path, true, DashboardEndpoints::upload);
        }
    }

    // ---------------------------------------------------------------- dashboard

    /**
     * The token user's granted feature ids for the app portal (portalId 8/STUDENT_MOBILE_APP or
     * 9/PARENT_MOBILE_APP), one entry per campus, the current campus first.
     */
    private static Object featurePrivileges(Request r, Store s) {
        String portalId = r.need("portalId");
        String appPortal = r.need("appPortal");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : s.all("featurePrivileges", "userId", r.user.get("id"))) {
            if (!same(p.get("portalId"), portalId) || !same(p.get("appPortal"), appPortal)) continue;
            Map<String, Object> l = s.byId("academyLocations", p.get("academyLocationId"));
            Map<String, Object> entry = obj("accessibleAcademyLocation", obj("academyLocationId", l.get("id"), "academyLocationName", l.get("name")),
                    "featurePrivileges", p.get("featureIds"));
            if (same(l.get("id"), r.user.get("currentAcademyLocationId"))) out.add(0, entry);
            else out.add(entry);
        }
        return obj("academyLocationPrivileges", out);
    }

    /** The campus logo (base64) in "value"; "" when the campus has none. */
    private static Object logo(Request r, Store s) {
        Map<String, Object> l = s.byId("academyLocations", r.need("academyLocationId"));
        if (l == null) throw fail(404, "No academy location " + r.param("academyLocationId"));
        return obj("value", text(l, "logo"));
    }

    private static Object activeCurrencies(Request r, Store s) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : s.all("currencies", "active", true)) {
            rows.add(obj("id", c.get("id"), "name", c.get("name"), "currencyCode", c.get("currencyCode")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The drop-down values of a type, as {id, type, code, value}. */
    private static Object dropDowns(Request r, Store s) {
        List<Map<String, Object>> rows = s.all("dropDowns", "type", r.need("type"));
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The student's program batches at academyLocationId (any when absent), only current ones with onlyCurrentRecords=true. */
    private static Object programsByStudent(Request r, Store s) {
        String campus = r.param("academyLocationId");
        boolean onlyCurrent = "true".equalsIgnoreCase(r.param("onlyCurrentRecords"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> pbs : s.all("programBatchStudents", "studentId", r.need("studentId"))) {
            if (campus != null && !same(pbs.get("academyLocationId"), campus)) continue;
            if (onlyCurrent && !Boolean.TRUE.equals(pbs.get("current"))) continue;
            Map<String, Object> batch = s.byId("batches", pbs.get("batchId"));
            Map<String, Object> period = s.byId("periods", pbs.get("periodId"));
            Map<String, Object> section = s.byId("sections", pbs.get("sectionId"));
            rows.add(obj("id", pbs.get("id"), "academyLocationId", pbs.get("academyLocationId"),
                    "programId", pbs.get("programId"), "programName", text(s.byId("programs", pbs.get("programId")), "name"),
                    "batchId", pbs.get("batchId"), "batchName", text(batch, "name"), "batchPrintName", text(batch, "printName"),
                    "periodId", pbs.get("periodId"), "periodName", text(period, "name"), "periodPrintName", text(period, "printName"),
                    "sectionId", pbs.get("sectionId"), "sectionName", section == null ? null : section.get("name"),
                    "sectionCode", section == null ? null : section.get("name"),
                    "progBatchSeatTypeId", pbs.get("progBatchSeatTypeId")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The student's current and next re-registration terms (registrationTerms). */
    private static Object paymentTerms(Request r, Store s) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : s.all("registrationTerms", "studentId", r.need("studentId"))) {
            rows.add(obj("id", t.get("id"), "studentId", t.get("studentId"), "paymentTermName", t.get("paymentTermName"),
                    "programBatchSeatConfigId", t.get("programBatchSeatConfigId"),
                    "succeedingProgramBatchSeatConfigId", t.get("succeedingProgramBatchSeatConfigId"),
                    "newRegisteredStudentEndDate", t.get("newRegisteredStudentEndDate"),
                    "changingCurrentTermEndDate", t.get("changingCurrentTermEndDate"),
                    "registrationStatus", t.get("registrationStatus"), "returningToSchool", t.get("returningToSchool")));
        }
        return obj("whatever", rows, "total", rows.size());
    }

    /** Marks the device record id (fireBasePersonInfos) logged out. */
    private static Object logOutFireBase(Request r, Store s) {
        Map<String, Object> rec = s.byId("fireBasePersonInfos", r.need("id"));
        if (rec == null) throw fail(404, "No device record " + r.param("id"));
        rec.put("loggedIn", false);
        rec.put("loggedOutAt", System.currentTimeMillis());
        return obj("response", "Success", "id", rec.get("id"));
    }

    /** Records the logout on the token user (the seeded token stays valid for tests). */
    private static Object logout(Request r, Store s) {
        r.user.put("loggedOutAt", System.currentTimeMillis());
        return obj();
    }

    /** {oldPassword, newPassword}, each RSA-encrypted with passwordKey's public half: the token user's new password. */
    private static Object resetPassword(Request r, Store s) {
        Map<String, Object> b = r.json();
        if (!decrypt(s, text(b, "oldPassword")).equals(text(r.user, "password"))) throw fail(400, "The current password is wrong");
        r.user.put("password", decrypt(s, text(b, "newPassword")));
        return obj("response", "Success");
    }

    private static String decrypt(Store s, String base64) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(String.valueOf(s.root().get("passwordKey")))));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw fail(400, "Not an encrypted password");
        }
    }

    // ---------------------------------------------------------------- notifications and circulars

    /** whatever[0] the total, whatever[1] the unread count of the token user's messages about student userId. */
    private static Object unreadCount(Request r, Store s) {
        String student = r.need("userId");
        int total = 0;
        int unread = 0;
        for (Map<String, Object> m : s.all("messages", "userId", r.user.get("id"))) {
            if (!same(m.get("studentId"), student)) continue;
            total++;
            if (!Boolean.TRUE.equals(m.get("whetherRead"))) unread++;
        }
        return obj("whatever", List.of(obj("totalCount", total), obj("unreadCount", unread)));
    }

    /**
     * The messages of parentUserId (else the token user) about student userId, of messageType;
     * ad hoc ones (circulars) too unless whetherAdhoc=FALSE. Newest first.
     */
    private static Object messages(Request r, Store s) {
        boolean adhoc = !"false".equalsIgnoreCase(r.param("whetherAdhoc"));
        List<Map<String, Object>> rows = rows(r, s, m -> adhoc || !Boolean.TRUE.equals(m.get("adhoc")));
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** The ad hoc messages (circulars) of the token user about student userId. Newest first. */
    private static Object circulars(Request r, Store s) {
        List<Map<String, Object>> rows = rows(r, s, m -> Boolean.TRUE.equals(m.get("adhoc")));
        return obj("rows", page(rows, r), "total", rows.size());
    }

    /** Marks the token user's message messageId read. */
    private static Object markRead(Request r, Store s) {
        Map<String, Object> m = s.byId("messages", r.need("messageId"));
        if (m == null || !same(m.get("userId"), r.user.get("id"))) throw fail(404, "No message " + r.param("messageId"));
        m.put("whetherRead", true);
        m.put("readAt", System.currentTimeMillis());
        return obj("response", "Success", "messageId", m.get("id"), "whetherRead", true);
    }

    private static Object attachment(Request r, Store s) {
        Map<String, Object> a = s.byId("attachments", r.vars.get("id"));
        if (a == null) throw fail(404, "No attachment " + r.vars.get("id"));
        return new Reply(200, text(a, "contentType"), Base64.getDecoder().decode(text(a, "base64")));
    }

    private static List<Map<String, Object>> rows(Request r, Store s, Predicate<Map<String, Object>> keep) {
        Object recipient = r.param("parentUserId") != null ? r.param("parentUserId") : r.user.get("id");
        String student = r.need("userId");
        String type = r.param("messageType");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : s.all("messages", "userId", recipient)) {
            if (same(m.get("studentId"), student) && (type == null || same(m.get("messageType"), type)) && keep.test(m)) found.add(m);
        }
        found.sort((a, b) -> Long.compare(((Number) b.get("date")).longValue(), ((Number) a.get("date")).longValue()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : found) {
            Map<String, Object> sender = s.byId("persons", m.get("senderPersonId"));
            String photo = text(sender, "photoPath");
            List<Object> docs = new ArrayList<>();
            for (Object id : items(m.get("documentIds"))) {
                docs.add(obj("id", id, "documentName", text(s.byId("attachments", id), "documentName")));
            }
            long date = ((Number) m.get("date")).longValue();
            rows.add(obj("messageId", m.get("id"), "subject", m.get("subject"),
                    "userName", (text(sender, "firstName") + " " + text(sender, "lastName")).trim(),
                    "imageUrl", photo.isEmpty() ? "" : "resources/images/uploads" + photo,
                    "date", format(s, date, false), "creationTime", format(s, date, true), "date_long", date,
                    "msgContent", m.get("msgContent"), "whetherAttachement", !docs.isEmpty(),
                    "whetherRead", Boolean.TRUE.equals(m.get("whetherRead")), "msgDocuments", docs));
        }
        return rows;
    }

    /** The stored file at the path after resources/images/uploads; 404 when there is none. */
    private static Object upload(Request r, Store s) {
        StringBuilder path = new StringBuilder();
        for (int k = 0; r.vars.containsKey("p" + k); k++) path.append('/').append(r.vars.get("p" + k));
        Map<String, Object> f = s.find("files", "path", path.toString());
        if (f == null) throw fail(404, "No file at " + path);
        return new Reply(200, text(f, "contentType"), Base64.getDecoder().decode(text(f, "base64")));
    }

    /** A date (UTC) in the organization's date format, with its time format too when asked. */
    private static String format(Store s, long millis, boolean withTime) {
        String df = "dd/MM/yyyy";
        String tf = "hh:mm a";
        for (Object o : items(s.object("organization").get("settings"))) {
            @SuppressWarnings("unchecked") Map<String, Object> set = (Map<String, Object>) o;
            if ("DF".equals(set.get("fieldCode"))) df = text(set, "value");
            if ("TF".equals(set.get("fieldCode"))) tf = text(set, "value");
        }
        SimpleDateFormat f = new SimpleDateFormat(withTime ? df + " " + tf : df, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
