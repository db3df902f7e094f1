// Stand-in of the school ERP's REST backend: fees and online payment. A student's bills (bills) with
// their fee lines (billFeeLines, the ERP's billFeePlanRuleStages), the receipts (feeReceipts), the
// stored invoice and receipt files (feeDocuments), the campus's Paytm settings (paymentGateways), the
// online payment records (onlinePayments) and the payment scripts' records (mobilePayments). A line's
// balance is totalAmount - paidAmount; a bill's total and balance are the sums over its lines.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

final class FeesEndpoints {

    private FeesEndpoints() {
    }

    static void register() {
        get("rest/billFeePlanRuleStage/findAllStudentPendingBillDetails", (r, s) -> bills(r, s, false));
        get("rest/billHeader/pendingBillForMobileOnlinePayment", (r, s) -> bills(r, s, false));
        get("rest/billFeePlanRuleStage/findPendindBillDetailsForOnlinePayment", (r, s) -> bills(r, s, true));
        get("rest/billHeader/gridDataBillAdjustmentForOnlinePayment", FeesEndpoints::feeHeads);
        get("rest/billFeePlanRuleStage/findAllStudentPendingBillFeePlanDetails", FeesEndpoints::billLines);
        get("rest/feeAdjustmentMaster/findAllPaymentReceivedFromStudent", FeesEndpoints::receipts);
        get("rest/ReportDocumentResource/manageInvoicePdf", FeesEndpoints::invoicePdf);
        get("rest/ReportDocumentResource/exportReceiptInZip", FeesEndpoints::receiptZip);
        get("rest/paymentGatewayMobileApplication/findByEnvironmentAndAcedemyLocationId", FeesEndpoints::gateway);
        post("rest/onlinePaymentMaster/createAtBillLevel", (r, s) -> createPayment(r, s, true));
        post("rest/onlinePaymentMaster/create", (r, s) -> createPayment(r, s, false));
        post("rest/onlinePaymentMaster/updateOnlinePaymentMasterTransactionStatus", FeesEndpoints::transactionStatus);
        post("rest/onlinePaymentMaster/createReceiptAndSettlementForOnlinePaymentByOnlinePaymentMasterId", FeesEndpoints::settle);
        // The billing side's payment scripts.
        get("Paytm_App/generateChecksum.php", FeesEndpoints::checksum);
        post("paymentprocess/addMobilePaymentData.php", FeesEndpoints::addMobilePayment);
        post("paymentprocess/updateMobilePaymentData.php", FeesEndpoints::updateMobilePayment);
        post("paymentprocess/mobilePaymentRequestSendToDoku.php", FeesEndpoints::dokuRequest);
    }

    // ---------------------------------------------------------------- amounts

    private static double num(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : v == null || String.valueOf(v).isEmpty() ? 0 : Double.parseDouble(String.valueOf(v));
    }

    private static double due(Map<String, Object> line) {
        return num(line.get("totalAmount")) - num(line.get("paidAmount"));
    }

    private static double billDue(Store s, Object billId) {
        double due = 0;
        for (Map<String, Object> l : s.all("billFeeLines", "billId", billId)) due += due(l);
        return due;
    }

    /** The student's bills (id) of billedUserType and raiseBillCategory, not deleted; with a balance only when pendingOnly. */
    private static List<Map<String, Object>> studentBills(Request r, Store s, boolean pendingOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : s.all("bills", "studentId", r.need("id"))) {
            if (r.param("billedUserType") != null && !same(b.get("billedUserType"), r.param("billedUserType"))) continue;
            if (r.param("raiseBillCategory") != null && !same(b.get("raiseBillCategory"), r.param("raiseBillCategory"))) continue;
            if (Boolean.TRUE.equals(b.get("whetherDeleted")) || pendingOnly && billDue(s, b.get("id")) <= 0) continue;
            out.add(b);
        }
        return out;
    }

    // ---------------------------------------------------------------- reads

    /** The bills with their total and balance (all of them, or those with a balance). */
    private static Object bills(Request r, Store s, boolean pendingOnly) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : studentBills(r, s, pendingOnly)) {
            double total = 0;
            for (Map<String, Object> l : s.all("billFeeLines", "billId", b.get("id"))) total += num(l.get("totalAmount"));
            rows.add(obj("billId", b.get("id"), "billNumber", b.get("billNumber"), "billDate", b.get("billDate"), "dueDate", b.get("dueDate"),
                    "totalAmount", total, "balanceAmount", billDue(s, b.get("id")), "currencyId", b.get("currencyId"),
                    "allowPartialPaymentThroughMobileApp", b.get("allowPartialPaymentThroughMobileApp")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The fee lines of the student's bills (id) that are still due with showAllSettlement=Pending, else all of them. */
    private static Object feeHeads(Request r, Store s) {
        String type = r.param("adjustmentType");
        if (type != null && !URLDecoder.decode(type, StandardCharsets.UTF_8).replace('_', ' ').equalsIgnoreCase("Bill Receivable")) {
            return obj("whatever", List.of(), "total", 0);
        }
        boolean pendingOnly = "Pending".equalsIgnoreCase(r.param("showAllSettlement"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : studentBills(r, s, pendingOnly)) {
            for (Map<String, Object> l : s.all("billFeeLines", "billId", b.get("id"))) {
                if (pendingOnly && due(l) <= 0) continue;
                rows.add(obj("billHeaderId", b.get("id"), "billFeePlanRuleStageId", l.get("id"), "billNumber", b.get("billNumber"),
                        "feeHeadName", l.get("feeHeadName"), "totalAmount", num(l.get("totalAmount")), "totalBalanceAmount", due(l),
                        "currencyId", b.get("currencyId"), "allowPartialPaymentThroughMobileApp", b.get("allowPartialPaymentThroughMobileApp")));
            }
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The fee lines of bill billId. */
    private static Object billLines(Request r, Store s) {
        if (s.byId("bills", r.need("billId")) == null) throw fail(404, "No bill " + r.param("billId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : s.all("billFeeLines", "billId", r.param("billId"))) {
            rows.add(obj("billFeePlanRuleStageId", l.get("id"), "feeHeadName", l.get("feeHeadName"), "totalAmount", num(l.get("totalAmount")),
                    "paidAmount", num(l.get("paidAmount")), "balanceAmount", due(l)));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The receipts of studentId, newest first. */
    private static Object receipts(Request r, Store s) {
        List<Map<String, Object>> found = s.all("feeReceipts", "studentId", r.need("studentId"));
        found.sort((a, b) -> Double.compare(num(b.get("receiptDate")), num(a.get("receiptDate"))));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : found) {
            rows.add(obj("id", f.get("id"), "receiptNumber", f.get("receiptNumber"), "receiptDate", f.get("receiptDate"),
                    "receiptAmount", num(f.get("receiptAmount")), "currencyId", f.get("currencyId")));
        }
        return obj("whatever", page(rows, r), "total", rows.size());
    }

    /** The stored invoice file of billId. */
    private static Object invoicePdf(Request r, Store s) {
        Map<String, Object> d = s.find("feeDocuments", "billId", r.need("billId"));
        if (d == null) throw fail(404, "No invoice file for bill " + r.param("billId"));
        return new Reply(200, text(d, "contentType"), Base64.getDecoder().decode(text(d, "base64")));
    }

    /** The stored files of the receipts receiptIds (comma separated), in one zip. */
    private static Object receiptZip(Request r, Store s) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int n = 0;
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String id : r.need("receiptIds").split(",")) {
                Map<String, Object> d = s.find("feeDocuments", "receiptId", id.trim());
                if (d == null) continue;
                zip.putNextEntry(new ZipEntry(text(d, "documentName")));
                zip.write(Base64.getDecoder().decode(text(d, "base64")));
                zip.closeEntry();
                n++;
            }
        }
        if (n == 0) throw fail(404, "No receipt file for " + r.param("receiptIds"));
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /** The campus's active Paytm settings for the environment type; 404 when there are none. */
    private static Map<String, Object> gatewayOf(Store s, String env, String campus) {
        for (Map<String, Object> g : s.all("paymentGateways", "academyLocationId", campus)) {
            if (same(g.get("environment"), env) && Boolean.TRUE.equals(g.get("isActive"))) return g;
        }
        throw fail(404, "No active payment gateway settings for " + env + " at " + campus);
    }

    private static Object gateway(Request r, Store s) {
        Map<String, Object> g = gatewayOf(s, r.need("type"), r.need("academyLocationIds"));
        return obj("id", g.get("id"), "environment", g.get("environment"), "isActive", g.get("isActive"), "mid", g.get("mid"),
                "channelID", g.get("channelID"), "website", g.get("website"), "industryType", g.get("industryType"), "callbackURL", g.get("callbackURL"));
    }

    // ---------------------------------------------------------------- online payment

    /**
     * Stores an online payment of receiptAmount over onlinePayments [{billId, adjustedAmount,
     * balanceAmount, billFeePlanRuleStageId}] (a whole bill at bill level, else one fee line of it)
     * and answers its id.
     */
    private static Object createPayment(Request r, Store s, boolean billLevel) {
        Map<String, Object> body = r.json();
        double amount = num(body.get("receiptAmount"));
        List<Object> parts = items(body.get("onlinePayments"));
        if (amount <= 0 || parts.isEmpty()) throw fail(400, "receiptAmount and onlinePayments are required");
        double sum = 0;
        Object studentId = null;
        for (Object o : parts) {
            @SuppressWarnings("unchecked") Map<String, Object> p = (Map<String, Object>) o;
            Map<String, Object> bill = s.byId("bills", p.get("billId"));
            if (bill == null) throw fail(400, "No bill " + p.get("billId"));
            double due = billDue(s, bill.get("id"));
            if (!billLevel) {
                Map<String, Object> line = s.byId("billFeeLines", p.get("billFeePlanRuleStageId"));
                if (line == null || !same(line.get("billId"), bill.get("id"))) throw fail(400, "No fee line " + p.get("billFeePlanRuleStageId") + " on bill " + bill.get("id"));
                due = due(line);
            }
            double adjusted = num(p.get("adjustedAmount"));
            if (adjusted <= 0 || adjusted > due + 0.005) throw fail(400, "adjustedAmount " + adjusted + " is not within the balance " + due);
            sum += adjusted;
            studentId = bill.get("studentId");
        }
        if (Math.abs(sum - amount) > 0.005) throw fail(400, "receiptAmount " + amount + " is not the sum of the adjusted amounts " + sum);
        Map<String, Object> payment = s.insert("onlinePayments", obj("level", billLevel ? "BILL" : "FEE_HEAD", "studentId", studentId,
                "userId", r.user.get("id"), "receiptAmount", amount, "onlinePayments", parts, "status", "Pending", "createdAt", System.currentTimeMillis()));
        return obj("response", payment.get("id"));
    }

    private static Map<String, Object> payment(Store s, Object id) {
        Map<String, Object> p = s.byId("onlinePayments", id);
        if (p == null) throw fail(404, "No online payment " + id);
        return p;
    }

    /** Records the gateway's answer on payment id: status and txnid. */
    private static Object transactionStatus(Request r, Store s) {
        Map<String, Object> body = r.json();
        Map<String, Object> p = payment(s, body.get("id"));
        if (text(body, "status").isEmpty()) throw fail(400, "status is required");
        p.put("status", body.get("status"));
        p.put("txnid", body.get("txnid"));
        return obj("response", "Success", "id", p.get("id"));
    }

    /** Settles the paid payment id: its amounts go to the bills' lines, and a receipt (with its file) is added. */
    private static Object settle(Request r, Store s) {
        Map<String, Object> p = payment(s, r.json().get("id"));
        if (!"Paid".equals(p.get("status"))) throw fail(400, "Online payment " + p.get("id") + " is not paid");
        if (p.get("receiptId") != null) throw fail(400, "Online payment " + p.get("id") + " is already settled");
        List<Object> lines = new ArrayList<>();
        Object currencyId = null;
        for (Object o : items(p.get("onlinePayments"))) {
            @SuppressWarnings("unchecked") Map<String, Object> part = (Map<String, Object>) o;
            currencyId = s.byId("bills", part.get("billId")).get("currencyId");
            double left = num(part.get("adjustedAmount"));
            List<Map<String, Object>> targets = "FEE_HEAD".equals(p.get("level"))
                    ? List.of(s.byId("billFeeLines", part.get("billFeePlanRuleStageId"))) : s.all("billFeeLines", "billId", part.get("billId"));
            for (Map<String, Object> l : targets) {
                double paid = Math.min(left, due(l));
                if (paid <= 0) continue;
                l.put("paidAmount", num(l.get("paidAmount")) + paid);
                lines.add(obj("billFeeLineId", l.get("id"), "amount", paid));
                left -= paid;
            }
        }
        long now = System.currentTimeMillis();
        Map<String, Object> receipt = s.insert("feeReceipts", obj("studentId", p.get("studentId"), "receiptDate", now, "currencyId", currencyId,
                "receiptAmount", num(p.get("receiptAmount")), "onlinePaymentId", p.get("id"), "txnid", p.get("txnid"), "lines", lines));
        String number = "RCP-ONLINE-" + receipt.get("id");
        receipt.put("receiptNumber", number);
        String note = "Receipt " + number + "\nOnline payment " + p.get("id") + ", transaction " + p.get("txnid")
                + "\nReceived " + String.format("%.2f", num(p.get("receiptAmount"))) + "\n";
        s.insert("feeDocuments", obj("receiptId", receipt.get("id"), "documentName", number + ".txt", "contentType", "text/plain;charset=UTF-8",
                "base64", Base64.getEncoder().encodeToString(note.getBytes(StandardCharsets.UTF_8))));
        p.put("receiptId", receipt.get("id"));
        return obj("response", receipt.get("id"));
    }

    // ---------------------------------------------------------------- the payment scripts

    /** The Paytm checksum of the order: SHA-256 over its parameters and the campus's merchant key. */
    private static Object checksum(Request r, Store s) throws NoSuchAlgorithmException {
        Map<String, Object> g = gatewayOf(s, r.need("env"), r.need("academyLocationIds"));
        if (!same(g.get("mid"), r.need("MID"))) throw fail(400, "MID " + r.param("MID") + " is not the campus's");
        TreeMap<String, String> order = new TreeMap<>();
        for (String k : new String[]{"MID", "ORDER_ID", "CUST_ID", "INDUSTRY_TYPE_ID", "CHANNEL_ID", "TXN_AMOUNT", "WEBSITE", "CALLBACK_URL"}) {
            order.put(k, r.need(k));
        }
        // This stub's checksum is a fixed, unsalted SHA-256 digest, so the same order always gets
        // the same value. Paytm's own checksum utility instead adds a random salt to the hash and
        // encrypts the result with the merchant key, so Paytm would not accept this value.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((order + "|" + text(g, "merchantKey")).getBytes(StandardCharsets.UTF_8));
        return obj("CHECKSUMHASH", Base64.getEncoder().encodeToString(hash), "ORDER_ID", order.get("ORDER_ID"));
    }

    /** Records a Paytm order of online payment onlinePaymentId. */
    private static Object addMobilePayment(Request r, Store s) {
        Map<String, Object> b = r.json();
        if (text(b, "orderId").isEmpty() || s.byId("onlinePayments", b.get("onlinePaymentId")) == null) return obj("success", false);
        s.insert("mobilePayments", obj("gateway", "PAYTM", "orderId", b.get("orderId"), "onlinePaymentId", b.get("onlinePaymentId"),
                "academyLocationIds", b.get("academyLocationIds"), "amount", b.get("amount"), "name", b.get("name"), "email", b.get("email"),
                "phoneNo", b.get("phoneNo"), "studentId", b.get("studentId"), "code", b.get("code"), "paymentStatus", "Pending", "receiptStatus", "Pending"));
        return obj("success", true);
    }

    /** The outcome of the Paytm order orderId. */
    private static Object updateMobilePayment(Request r, Store s) {
        Map<String, Object> b = r.json();
        Map<String, Object> m = s.find("mobilePayments", "orderId", b.get("orderId"));
        if (m == null) return obj("success", false);
        m.put("txnId", b.get("txnId"));
        m.put("paymentStatus", b.get("paymentStatus"));
        m.put("receiptStatus", b.get("receiptStatus"));
        return obj("success", true);
    }

    /** Charges a Doku card token for invoice doku_invoice_no, when the merchant and shared key are the school's. */
    private static Object dokuRequest(Request r, Store s) {
        Map<String, Object> b = r.json();
        String merchant = null;
        String key = null;
        for (Map<String, Object> d : s.all("dropDowns", "type", "Doku")) {
            if ("DOKU_MERCHANT_CODE".equals(d.get("code"))) merchant = text(d, "value");
            if ("DOKU_SHARED_KEY".equals(d.get("code"))) key = text(d, "value");
        }
        if (!same(b.get("merchant_id"), merchant) || !same(b.get("shared_key"), key)
                || text(b, "doku_token").isEmpty() || text(b, "doku_invoice_no").isEmpty()) {
            return obj("success", "false");
        }
        // Nothing is sent to Doku in this stub: the token is only stored, and the payment is
        // always recorded as Success. A real Doku charge goes through Doku's servers and can be
        // declined.
        s.insert("mobilePayments", obj("gateway", "DOKU", "orderId", b.get("doku_invoice_no"), "tokenId", b.get("doku_token"),
                "pairingCode", b.get("doku_pairing_code"), "deviceId", b.get("device_id"), "amount", b.get("amount"), "currency", b.get("currency"),
                "name", b.get("name"), "email", b.get("data_email"), "phoneNo", b.get("data_phone"), "paymentChannel", b.get("req_payment_channel"),
                "paymentStatus", "Success"));
        return obj("success", "true");
    }
}
