/*
 * Covers the /web/user endpoints: login and its token, listing with filters, soft deletion, user
 * info, editing, password reset, and the refusals for missing tokens or bad input. Users are
 * created directly through UserService, and each test uses names with its own prefix because all
 * tests share one database for the life of the JVM. Admin calls send the shared token header.
 * Calls made as an ordinary user go through browser(), whose cookie store carries the session set
 * by login.do.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.base.entity.User;
import com.base.model.BaseResp;
import com.base.service.UserService;
import com.base.utils.MD5Utils;
import com.base.utils.SecurityUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4–9: /web/user/… */
public class UserTest extends WebAppTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    /** The program has no sign-up call: users are made through its own UserService. */
    private static int createUser(String name, String password) {
        // Builds the stored form of a user: the password is encrypted with SecurityUtils under the
        // given key string, and the salt is the MD5 of that encrypted text. registerUser saves the
        // record, and the id is then read back by username.
        User user = new User();
        user.setUsername(name);
        user.setNickname(name);
        user.setPassword(SecurityUtils.getInstance("YOUR_SECURITY_KEY").encrptString(password));
        user.setPasswordSalt(MD5Utils.String2md5(user.getPassword()));
        mvc.getBean(UserService.class).registerUser(user);
        return mvc.getBean(UserService.class).getUserInfByName(name).getId();
    }

    private static JsonArray list(String query) throws IOException {
        // getlist.do returns a bare JSON array rather than the usual code/data wrapper, so it is
        // parsed directly.
        return JsonParser.parseString(get("/web/user/getlist.do?" + query, token)).getAsJsonArray();
    }

    private static String browserGet(CloseableHttpClient browser, String path) throws IOException {
        // Reuses one client, so the session cookie from a login.do call made through it
        // authenticates later calls without a token header.
        return browser.execute(new HttpGet(base + path), r -> org.apache.http.util.EntityUtils.toString(r.getEntity(), "UTF-8"));
    }

    @Test
    public void loginGivesATokenThatAuthorises() throws Exception {
        // before and after bracket every millisecond the login could have used. If the login took
        // 3 ms, four candidate values are each checked against the token.
        long before = System.currentTimeMillis();
        JsonObject ok = login("admin", "123456");
        long after = System.currentTimeMillis();
        assertEquals(200, ok.get("code").getAsInt());
        String adminToken = ok.getAsJsonObject("data").get("token").getAsString();
        assertEquals("admin", json(get("/web/user/getUserInf.do?id=1", adminToken)).getAsJsonObject("data").get("username").getAsString());
        // Replaces the shared admin token, so later tests run with the one obtained here.
        token = adminToken;
        for (long t = before; t <= after; t++) {
            assertFalse("token is MD5(username + login time)", adminToken.equals(MD5Utils.String2md5("admin" + t)));
        }
        JsonObject bad = login("admin", "654321");
        assertEquals(401, bad.get("code").getAsInt());
        // The exact failure message is compared, not just the 401 code.
        assertEquals("用户认证失败", bad.get("msg").getAsString());
    }

    @Test
    public void listFiltersAndOrders() throws Exception {
        int amy = createUser("list-amy", "pw-amy");
        int ben = createUser("list-ben", "pw-ben");
        assertEquals(amy, list("username=list-amy").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals("list-ben", list("id=" + ben).get(0).getAsJsonObject().get("username").getAsString());
        JsonArray desc = list("orderBy=id&desc=true");
        // With desc=true the highest id comes first, and among the users created here that is
        // whichever of amy and ben has the larger id.
        assertEquals(Math.max(amy, ben), desc.get(0).getAsJsonObject().get("id").getAsInt());
        // page=1 with pagesize=1 must yield exactly one row.
        assertEquals(1, list("orderBy=id&page=1&pagesize=1").size());
        // Every row returned for status=0 with search key "list-" must have status 0. If none
        // match, the loop asserts nothing.
        for (com.google.gson.JsonElement u : list("status=0&searchKey=list-")) {
            assertEquals(0, u.getAsJsonObject().get("status").getAsInt());
        }
    }

    @Test
    public void deleteMarksUsersDeleted() throws Exception {
        int c1 = createUser("del-c1", "x");
        int c2 = createUser("del-c2", "x");
        // ids is a comma-separated list. Both users can still be listed by id afterwards with
        // status -1, so deletion marks records rather than removing them.
        JsonObject reply = json(get("/web/user/delUser.do?ids=" + c1 + "," + c2, token));
        assertEquals(200, reply.get("code").getAsInt());
        assertEquals(-1, list("id=" + c1).get(0).getAsJsonObject().get("status").getAsInt());
        assertEquals(-1, list("id=" + c2).get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void userInfoIsOwnBySessionOrAnyByIdForAdmin() throws Exception {
        int dan = createUser("info-dan", "pw-dan");
        try (CloseableHttpClient browser = browser()) {
            // With a session and no id, getUserInf.do returns the session's own user. The admin
            // token with an id, checked below, can read any user.
            browserGet(browser, "/web/user/login.do?username=info-dan&password=pw-dan");
            assertEquals("info-dan", json(browserGet(browser, "/web/user/getUserInf.do")).getAsJsonObject("data").get("username").getAsString());
        }
        assertEquals("info-dan", json(get("/web/user/getUserInf.do?id=" + dan, token)).getAsJsonObject("data").get("username").getAsString());
    }

    @Test
    public void editUserChangesFieldsAndPassword() throws Exception {
        int eve = createUser("edit-eve", "old-pw");
        // With an id and the admin token, editUser.do also changes status and password; the two
        // logins after it show the old password no longer works.
        JsonObject reply = json(get("/web/user/editUser.do?id=" + eve + "&nickname=Eve&avatar=a.png&status=0&password=new-pw", token));
        assertEquals(200, reply.get("code").getAsInt());
        JsonObject eveNow = json(get("/web/user/getUserInf.do?id=" + eve, token)).getAsJsonObject("data");
        assertEquals("Eve", eveNow.get("nickname").getAsString());
        assertEquals("a.png", eveNow.get("avatar").getAsString());
        assertEquals(200, login("edit-eve", "new-pw").get("code").getAsInt());
        assertEquals(401, login("edit-eve", "old-pw").get("code").getAsInt());

        // without an id a user edits only their own nickname and avatar: status and password need an admin
        createUser("edit-hal", "hal-pw");
        try (CloseableHttpClient browser = browser()) {
            browserGet(browser, "/web/user/login.do?username=edit-hal&password=hal-pw");
            JsonObject own = json(browserGet(browser, "/web/user/editUser.do?nickname=Hal&status=1&password=other")).getAsJsonObject("data");
            assertEquals("Hal", own.get("nickname").getAsString());
            assertEquals(0, own.get("status").getAsInt());
        }
        assertEquals(200, login("edit-hal", "hal-pw").get("code").getAsInt());
    }

    @Test
    public void resetPasswordWithTheOldOne() throws Exception {
        createUser("reset-fay", "first");
        try (CloseableHttpClient browser = browser()) {
            browserGet(browser, "/web/user/login.do?username=reset-fay&password=first");
            // resetPwd.do requires the current password in oldpwd; the new one then works for
            // login.
            assertEquals("重置成功", json(browserGet(browser, "/web/user/resetPwd.do?oldpwd=first&pwd=second")).get("msg").getAsString());
        }
        assertEquals(200, login("reset-fay", "second").get("code").getAsInt());
    }

    @Test
    public void refusals() throws Exception {
        // Without a token both admin calls answer 401.
        assertEquals(401, json(get("/web/user/getlist.do", null)).get("code").getAsInt());
        assertEquals(401, json(get("/web/user/delUser.do?ids=1", null)).get("code").getAsInt());
        // One non-numeric entry in ids rejects the whole call with 400, and a missing ids
        // parameter is also refused with 400.
        JsonObject badIds = json(get("/web/user/delUser.do?ids=1,abc", token));
        assertEquals(400, badIds.get("code").getAsInt());
        assertEquals("ids may not 合法", badIds.get("msg").getAsString());
        assertEquals(400, json(get("/web/user/delUser.do", token)).get("code").getAsInt());
        createUser("refuse-gus", "right");
        User again = new User();
        again.setUsername("refuse-gus");
        again.setPassword("other");
        // Registering a taken name fails with 400 and null data instead of returning the existing
        // record.
        BaseResp taken = mvc.getBean(UserService.class).registerUser(again);
        assertEquals(400, taken.getCode());
        assertNull("the existing user's record is not handed out", taken.getData());
        try (CloseableHttpClient browser = browser()) {
            browserGet(browser, "/web/user/login.do?username=refuse-gus&password=right");
            assertEquals("旧密码错误!", json(browserGet(browser, "/web/user/resetPwd.do?oldpwd=wrong&pwd=x")).get("msg").getAsString());
            assertEquals("旧密码不能为空", json(browserGet(browser, "/web/user/resetPwd.do?pwd=x")).get("msg").getAsString());
        }
        // Neither failed reset changed the password, so "x" does not log in.
        assertFalse(login("refuse-gus", "x").get("code").getAsInt() == 200);
    }
}
