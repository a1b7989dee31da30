/*
 * Tests the request classes in bl/bizinterface against the test server. Each helper starts one
 * request with a fresh Reply as its callback and waits for the first answer. Reply implements all
 * four callback interfaces, so one object records a success text, a failure text or a config map
 * for any of them. The tests cover sign-in filling UserSession, server reasons reaching onFailed,
 * and the upgrade text once a newer client is required. They also cover the network error text
 * while the server is down, share-link resolution, upload registration and a block-wise POST
 * reporting progress.
 */
package com.my.peiyine.bl.bizinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.my.peiyine.R;
import com.my.peiyine.TestHost;
import com.my.peiyine.TestLogin;
import com.my.peiyine.bl.bizinterface.model.VideoParseInfo;
import com.my.peiyine.business.db.UserSession;
import com.my.peiyine.callback.listener.StatusCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The request rules of the bl/bizinterface classes, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestRulesTest {
    /**
     * The text every request class must pass to onFailed once the server's minimum version is
     * raised to 3.1.
     */
    private static final String UPGRADE = "请检查权限或升级版本";
    private Context context;
    private StubServer server;

    /** What a request class handed its caller. */
    static class Reply implements PasswordLogin.LoginCallback, StatusCallback, FileUploader.UploadCallback,
            ConfigFetcher.ConfigCallback {
        /**
         * The fields are volatile because a callback may write them on another thread than the one
         * polling in await().
         */
        volatile String success;
        volatile String failure;
        volatile HashMap<String, String> config;

        @Override public void onSuccess(String s) { success = s; }
        @Override public void onFailed(String s) { failure = s; }
        /**
         * The two-argument failure joins code and message with a space, so code 12 and message x
         * give "12 x".
         */
        @Override public void onFailed(String code, String message) { failure = code + " " + message; }
        @Override public void onConfigLoaded(HashMap<String, String> c) { config = c; }

        Reply await() throws InterruptedException {
            // Returns on the first of success, failure or config, with 30000 as the limit. The
            // caller reads whichever field it expects.
            TestHost.runUntil(() -> success != null || failure != null || config != null, 30000);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestHost.server();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Tests may sign in, so logging out here leaves the next test signed out with an empty
        // sid.
        TestLogin.logout();
    }

    private Reply login(String email, String password) throws InterruptedException {
        Reply r = new Reply();
        new PasswordLogin(context).login(r, "email", email, password);
        return r.await();
    }

    private Reply resolve(String link) throws InterruptedException {
        Reply r = new Reply();
        new ResourceUrlReporter(context).reportUrl(link, r);
        return r.await();
    }

    private Reply updateAlbum(String id) throws InterruptedException {
        Reply r = new Reply();
        // The album fields are fixed and only the id varies. An unknown id makes the server answer
        // with its reason.
        new AlbumService(context).updateAlbum(id, "合集", "简介", "", "1", "有声书", r);
        return r.await();
    }

    // J129 J58: status/descinfo and code/message replies
    @Test
    public void signInFillsTheSessionOrTheServersReasonReachesTheCaller() throws Exception {
        // A nanoTime address is new on every run, so the first login opens the account. The
        // wrong-password login then hits that same account.
        String email = "rules" + System.nanoTime() + "@example.com";
        Reply ok = login(email, "secret1");
        assertEquals("登录成功", ok.success);
        assertFalse(UserSession.getInstance().userId.isEmpty());
        assertFalse(UserSession.sid.isEmpty());

        assertEquals("账号或密码错误", login(email, "other").failure);
        assertEquals("专辑不存在", updateAlbum("no-such-album").failure);
    }

    // J129 J169 J171 J58
    @Test
    public void outdatedClientGetsTheUpgradeTextInEachEnvelope() throws Exception {
        // Raising the minimum version makes every envelope answer with the upgrade text. The
        // finally resets it to null so later tests are unaffected even when an assertion fails.
        server.setMinVersion("3.1");
        try {
            assertEquals(UPGRADE, login("old@example.com", "secret1").failure);
            assertEquals(UPGRADE, resolve("https://v.example/s/1").failure);
            assertEquals(UPGRADE, updateAlbum("no-such-album").failure);
            Reply config = new Reply();
            // ConfigFetcher reports its failure through the same Reply, so await ends on failure
            // as well as on a loaded config.
            new ConfigFetcher(context).loadConfig(config);
            assertEquals(UPGRADE, config.await().failure);
        } finally {
            server.setMinVersion(null);
        }
    }

    // J129 J169
    @Test
    public void serverDownReachesOnFailed() throws Exception {
        // Every request inside the lambda runs while the server is down, and each must report the
        // app's network_error string.
        TestHost.withServerDown(() -> {
            String text = context.getString(R.string.network_error);
            assertEquals(text, login("down@example.com", "secret1").failure);
            assertEquals(text, resolve("https://v.example/s/1").failure);
        });
    }

    // J169
    @Test
    public void shareLinkResolvesToAVideoOrTheServersReason() throws Exception {
        // The link sits inside surrounding text, so the reporter has to find the URL within it.
        Reply ok = resolve("复制打开看视频 https://v.example/s/abc 来自分享");
        // The failure text is used as the assertion message, so a rejected link shows the server's
        // reason.
        assertNotNull(ok.failure, ok.success);
        String url = new Gson().fromJson(ok.success, VideoParseInfo.class).getData().getUrl();
        // The resolved video must be served by the same server and end in .mp4.
        assertTrue(url, url.startsWith(ApiClient.serverUrl()) && url.endsWith(".mp4"));

        // Text without any link gets the server's rejection text.
        assertEquals("请输入正确的分享链接", resolve("没有链接").failure);
    }

    // J170
    @Test
    public void uploadedFileIsRegisteredUnderAServerId() throws Exception {
        // Registering an uploaded file requires a signed-in user.
        TestLogin.login(context);
        Reply r = new Reply();
        new FileUploader(context).upload("a.mp3", ApiClient.serverUrl() + "/files/a.mp3", "0cc175b9c0f1b6a8", "1024", r);
        // A success reply made only of digits is the id the server registered the file under.
        assertTrue(r.await().success, r.success.matches("\\d+"));
    }

    // J167
    @Test
    public void blockWisePostReportsProgressAndTheReply() throws Exception {
        final CopyOnWriteArrayList<Float> progress = new CopyOnWriteArrayList<>();
        final String[] reply = new String[1];
        BizNetWrapper.ResponseCallback cb = new BizNetWrapper.ResponseCallback() {
            @Override public void fail(int statusCode) { reply[0] = "fail " + statusCode; }
            @Override public void progress(float p) { progress.add(p); }
            @Override public void success(String response) { reply[0] = response; }
        };
        // The body is 110 characters: 8 of prefix, 100 x's and 2 closing. It goes through
        // sendLarge(32, 15, cb) on the test request manager, so the reply comes after progress
        // reports.
        new BizNetWrapper.RequestBuilder().setRequestManager(BizNetWrapper.INSTANCE.getTestRequestManager(context))
                .setUrl(ApiClient.serverUrl() + "/api?c=1114&v=3.0").setBody("{\"pad\":\"" + new String(new char[100]).replace('\0', 'x') + "\"}")
                .sendLarge(32, 15, cb);
        TestHost.runUntil(() -> reply[0] != null, 30000);
        assertEquals("0", new JSONObject(reply[0]).getString("status"));
        // Progress must be reported more than once and end exactly at 1.0.
        assertTrue(progress.toString(), progress.size() > 1 && progress.get(progress.size() - 1) == 1f);
    }
}
