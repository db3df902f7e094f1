/*
 * Runs the login chain and the session it builds against BackendStandIn without any screen. Each
 * test calls the app's managers and network classes directly, catches the callback's value in a
 * local var and polls it with await. It then reads what the chain wrote into prefs or into
 * BackendStandIn's store. signIn must run before the chain, switch and campus checks, because
 * those read or need the stored session. Expected translations are read from the same store rather
 * than written out, so they follow the fixtures.
 */
package com.oblaro.academiaanantu

import backend.BackendStandIn
import com.oblaro.academiaanantu.FastNetworking.LoginManager
import com.oblaro.academiaanantu.FastNetworking.NetworkCalls
import com.oblaro.academiaanantu.FastNetworking.SwitchStudentManager
import com.oblaro.academiaanantu.Helpers.Enums.LoginResponseType
import com.oblaro.academiaanantu.Interfaces.AsyncTaskCompleteListener
import com.oblaro.academiaanantu.Manager.TranslationManager
import com.oblaro.academiaanantu.Networking.OptimizedServerCallAsyncTask
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginChainTest : StandInTest() {

    /**
     * Turns LoginManager's callback into a return value: the lambda stores the reply in a local
     * var, and await hands it back once it is non-null. The pairs go into a HashMap, so a repeated
     * key keeps its last value.
     */
    private fun login(vararg fields: Pair<String, String>): LoginResponseType {
        var result: LoginResponseType? = null
        LoginManager(app).validateUserNameAndPassword(hashMapOf(*fields)) { result = it }
        return await { result }
    }

    /**
     * A grant_type of password reaches the licence check and yields LICENSE_EXPIRE; without
     * grant_type the manager maps the reply to FALSE.
     */
    @Test fun passwordLoginMeetsTheLicenceCheck() {
        assertEquals(LoginResponseType.LICENSE_EXPIRE,
            login("username" to "S1001", "password" to "x", "grant_type" to "password"))
        // The expired-licence outcome leaves the stored access token empty.
        assertEquals("", prefs.accessTokenFromKey)
        // a reply that carries no token and no licence status
        assertEquals(LoginResponseType.FALSE, login("username" to "S1001", "password" to "x"))
    }

    /**
     * After signIn, prefs holds the user, person, program, admissions, location, campus count and
     * date format that the chain fetched; the admission ids are kept as one comma-joined string.
     */
    @Test fun studentChainFillsTheSession() {
        signIn("standin-student-5001")
        with(prefs) {
            assertTrue(userLoginStatusFromKey)
            assertFalse(isParentStatusFromKey)
            assertEquals(5001, userIDFromKey)
            assertEquals(3001, personIDFromKey)
            assertEquals("Maya", userFirstNameFromKey)
            assertEquals(201, programIDFromKey)
            assertEquals("6001,6002", admissionIDsFromKey)
            assertEquals(101, academyLocationIDFromKey)
            assertEquals(2, brandCampusCountInSP)
            assertEquals("dd/MM/yyyy", dateFormatFromKey)
            // The id only has to differ from -1L; the store check that follows confirms that the
            // chain created exactly one fireBasePersonInfos record.
            assertNotEquals(-1L, firebaseIDFromKey)
        }
        assertEquals(1, BackendStandIn.store().list("fireBasePersonInfos").size)
    }

    /**
     * A parent sign-in stores the parent's own id and name alongside the user fields of the
     * selected child.
     */
    @Test fun parentChainFillsTheSelectedChild() {
        signIn("standin-parent-7001")
        with(prefs) {
            assertTrue(isParentStatusFromKey)
            assertEquals(7001, parentUserIDFromKey)
            assertEquals("Robert Mendez", parentNameFromKey)
            assertEquals(5001, userIDFromKey)
            assertEquals("Maya", userFirstNameFromKey)
        }
        // translations stored by the chain override the defaults
        assertEquals(translation("INFORMATION_TITLE_KEY"), TranslationManager(app).INFORMATION_TITLE_KEY)
    }

    /**
     * Stores in prefs the values the dashboard keeps for a chosen sibling, then lets
     * SwitchStudentManager reload the session for that child.
     */
    @Test fun switchToTheSibling() {
        signIn("standin-parent-7001")
        // what the dashboard stores for the chosen row of getAssociatedSibling
        val siblings = get("https://portal.example/rest/parentStudentMapping/getAssociatedSibling",
            "parentUserId" to "7001").getJSONArray("whatever")
        // Picks the row whose studentId is 5002; first throws when the reply has no such row,
        // which fails the test.
        val leo = (0 until siblings.length()).map { siblings.getJSONObject(it) }.first { it.getInt("studentId") == 5002 }
        // These three writes must come before getAssociatedStudentsFromServer; the assertions
        // after it show that the user id, first name and person id now belong to student 5002.
        prefs.setParentPersonIDInSP(leo.getInt("parentPersonId"))
        prefs.setUserIDInSP(5002)
        prefs.setBooleanValue("is_Sibling_Selected", true)
        var result: LoginResponseType? = null
        SwitchStudentManager(app).getAssociatedStudentsFromServer { result = it }
        assertEquals(LoginResponseType.TRUE, await { result })
        assertEquals(5002, prefs.userIDFromKey)
        assertEquals("Leo", prefs.userFirstNameFromKey)
        assertEquals(3002, prefs.personIDFromKey)
    }

    /**
     * Sends a call through the callback-based OptimizedServerCallAsyncTask, with callFor naming
     * the call and params going to execute. It waits for the listener's HashMap, whose
     * returnResponse entry holds the JSON body.
     */
    private fun oldStack(callFor: String, vararg params: String): HashMap<String, String> {
        var result: HashMap<String, String>? = null
        OptimizedServerCallAsyncTask(app, AsyncTaskCompleteListener { result = it }, callFor).execute(*params)
        return await { result }
    }

    /**
     * forgotPassword answers with the message "true" for a registered address and "false" for an
     * unknown one; changeBrandCampus is called only after signIn.
     */
    @Test fun oldStackForgotPasswordAndBrandCampuses() {
        val known = JSONObject(oldStack("forgotPassword", "maya.mendez@riverside.example")["returnResponse"]!!)
        val unknown = JSONObject(oldStack("forgotPassword", "nobody@nowhere.example")["returnResponse"]!!)
        assertEquals("true", known.getString("message"))
        assertEquals("false", unknown.getString("message"))

        signIn("standin-student-5001")
        val campuses = JSONObject(oldStack("changeBrandCampus")["returnResponse"]!!).getJSONArray("whatever")
        assertEquals(listOf("Riverside Main Campus", "Riverside North Campus"),
            (0 until campuses.length()).map { campuses.getJSONObject(it).getString("value") })
    }

    @Test fun requestWithoutTokenGetsTheExpiredSessionBody() {
        var done: Pair<Boolean, String?>? = null
        // With no sign-in there is no token: the call reports failure, and the body carries
        // error_message. The callback's middle argument is ignored.
        NetworkCalls(app).getResponseWithGetMethod(app, "https://portal.example/rest/organization/findAll", false, HashMap()) { ok, _, body -> done = ok to body }
        val (ok, body) = await { done }
        assertFalse(ok)
        assertTrue(JSONObject(body!!).has("error_message"))
    }

    /**
     * customerDefineValue wins unless it is null or empty, in which case defaultValue is used; for
     * example, an empty customerDefineValue with a defaultValue of Info yields Info.
     */
    private fun translation(key: String) = BackendStandIn.store().list("translations")
        .first { it["keyName"] == key }.let { (it["customerDefineValue"] as String?)?.ifEmpty { null } ?: it["defaultValue"] }

    /**
     * Sends a GET with the pairs as parameters and parses the body as a JSONObject, whatever the
     * success flag says.
     */
    private fun get(url: String, vararg params: Pair<String, String>): JSONObject {
        var body: String? = null
        NetworkCalls(app).getResponseWithGetMethod(app, url, false, hashMapOf(*params)) { _, _, b -> body = b }
        return JSONObject(await { body })
    }
}
