/*
 * Checks Ali against the stub UCGameSdk and UnityPlayer, both of which report only through the
 * log. Each test reads what Ali sent from ShadowLog lines and the latest toast. sdk.send plays the
 * platform's events, and the stub delivers them on the calling thread, so their effects can be
 * asserted straight after the call. Each test launches a fresh MainActivity, but Ali and the SDK
 * come from getInstance and defaultSdk.
 */
package com.dalnovik.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;

import cn.uc.gamesdk.UCGameSdk;

import com.dalnovik.herbmj.uc.MainActivity;

import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AliTest {
    /**
     * Four fields split on "|||": the order id, the product name, a third field and JSON. The test
     * expects the JSON's callback_url to reach the SDK as notify_url.
     */
    private static final String PAY_TAG = "A1|||Gold|||100 gold|||{\"callback_url\":\"https://game.example/notify\"}";
    /**
     * With "|login" appended, Ali logs all six of these fields.
     */
    private static final String ROLE = "{\"gameid\":7,\"uid\":1001,\"nick\":\"Lan\",\"level\":12,\"vip\":2,\"coin\":3500}";

    private final Ali ali = Ali.getInstance();
    private final UCGameSdk sdk = UCGameSdk.defaultSdk();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The rest of the last line logged under tag that starts with prefix, or null. */
    private static String last(String tag, String prefix) {
        // Every line is scanned, so a later match replaces an earlier one. Tests call
        // ShadowLog.clear() when an older line could still satisfy a check.
        String rest = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                rest = item.msg.substring(prefix.length());
            }
        }
        return rest;
    }

    /** The message of the last UnitySendMessage to UIHall's method, or null. */
    private static String unity(String method) {
        // The stub logs "UIHall.<method> <message>", so an empty message gives "" while no message
        // at all gives null.
        return last("UnityPlayer", "UIHall." + method + " ");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void press(int button) {
        // Clicks a button on the newest dialog, then runs what the click queued on the main
        // looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchInitsTheSdkAndInitFailureTurnsPayOffUntilInitOrAPaidAnswer() {
        // Launch ran initSdk with the game id and orientation. In the stub, event 1 means init
        // succeeded and event 2 means it failed.
        assertEquals("{gameParams=ParamInfo{gameId=123456, orientation=LANDSCAPE}}", last("UCGameSdk", "initSdk: "));
        assertEquals(">> 初始化成功", toast());

        // After an init failure, Ali makes no SDK pay call, so no "pay: " line is logged; event 1
        // turns pay back on.
        sdk.send(2, "failed");
        assertEquals(">> 初始化失败", toast());
        ali.pay(600, 1, 0, PAY_TAG);
        assertNull(last("UCGameSdk", "pay: "));
        sdk.send(1, null);
        ali.pay(600, 1, 0, PAY_TAG);
        assertNotNull(last("UCGameSdk", "pay: "));

        // Init fails again, and then event 7 with a response of "paid" also turns pay back on.
        sdk.send(2, "failed");
        Bundle paid = new Bundle();
        paid.putString("response", "paid");
        sdk.send(7, paid);
        assertEquals("支付提交成功!", toast());
        // Without clear(), the earlier pay line would pass the next assertion by itself.
        ShadowLog.clear();
        ali.pay(600, 1, 0, PAY_TAG);
        assertNotNull(last("UCGameSdk", "pay: "));
    }

    @Test
    public void loginSendsTheSessionIdToUnity() throws Exception {
        ali.thirdLogin();
        // This reverses Utils.paramEncode: URL-decode first, then Base64-decode. The JSON holds
        // only "custom" and its sid.
        JSONObject custom = new JSONObject(new String(Base64.decode(URLDecoder.decode(unity("ThirdLoginCallback"), "UTF-8"), Base64.DEFAULT)));
        String sid = custom.getJSONObject("custom").getString("sid");
        assertEquals(1, custom.length());
        // The stub sends a random UUID as event 4's data, and Ali must pass it on unchanged.
        assertEquals(sid, last("UCGameSdk", "event 4: "));
        assertFalse(sid.isEmpty());
    }

    @Test
    public void failedLoginsToastAndSendNothing() {
        // An empty sid on event 4 and any event 5 both count as failed logins, each with its own
        // toast.
        sdk.send(4, "");
        assertEquals(">> 登录失败~", toast());
        sdk.send(5, "cancelled");
        assertEquals(">> 登录失败", toast());
        assertNull(unity("ThirdLoginCallback"));
    }

    @Test
    public void reLoginAsksUnity() {
        ali.reLogin();
        assertEquals("", unity("ThirdReLoginT2G"));
    }

    @Test
    public void payHandsTheTagToTheSdkAndUnpaidLetsTheNextPayThrough() {
        ali.pay(600, 1, 0, PAY_TAG);
        // The prefix strips the map's opening brace and the substring strips the closing one.
        // SDKParams is a HashMap with no fixed order, so the pairs are compared as a set;
        // order_amount is passed as text.
        String sent = last("UCGameSdk", "pay: {");
        assertTrue(sent, Arrays.asList(sent.substring(0, sent.length() - 1).split(", ")).containsAll(Arrays.asList(
                "app_name=HerbMJ", "product_name=Gold", "order_amount=600",
                "notify_url=https://game.example/notify", "cp_order_id=A1")));
        // The stub answers every pay with event 8, unpaid. Ali toasts it as a failure, and the
        // next pay still goes through.
        assertEquals("支付失败!", toast());

        ShadowLog.clear();
        ali.pay(600, 1, 0, PAY_TAG);
        assertNotNull(last("UCGameSdk", "pay: "));
    }

    @Test
    public void badPaysSendNothingAndLeavePayOn() {
        // Bad JSON, too few fields and null are each rejected before the SDK is called.
        for (String tag : new String[]{"A1|||Gold|||100 gold|||not json", "A1|||Gold", null}) {
            ali.pay(600, 1, 0, tag);
        }
        assertNull(last("UCGameSdk", "pay: "));

        // The SDK refuses an empty order id; the next pay still goes through.
        ali.pay(600, 1, 0, "|||Gold|||100 gold|||{}");
        // The refused pay logged its "pay: " line before the stub threw, so clear() keeps that
        // line from passing the next check.
        ShadowLog.clear();
        ali.pay(600, 1, 0, PAY_TAG);
        assertNotNull(last("UCGameSdk", "pay: "));
    }

    @Test
    public void thirdPayG2TSendsAnEmptyObject() {
        ali.thirdPayG2T();
        // "{}" in Base64.DEFAULT, "e30=\n", URL-encoded as Ali encodes the login
        assertEquals("e30%3D%0A", unity("ThirdPayT2G"));
    }

    @Test
    public void roleInfoIsLoggedForTheLoginTagOnly() {
        ali.onLoginLobby();
        // Ali asks Unity for role info with the tag "login", which comes back after '|'.
        assertEquals("login", unity("ThirdGetRoleInfo"));

        ali.getRoleInfoCallback(ROLE + "|other");
        assertNull(last("Ali", "sendRoleInfoDo: gameid="));
        ali.getRoleInfoCallback(ROLE + "|login");
        assertEquals("7, uid=1001, nick=Lan, level=12, vip=2, coin=3500", last("Ali", "sendRoleInfoDo: gameid="));
        // A missing nick or number becomes empty or 0 rather than failing the call.
        ali.getRoleInfoCallback("{\"gameid\":7,\"uid\":1001,\"level\":12}|login");
        assertEquals("7, uid=1001, nick=, level=0, vip=0, coin=0", last("Ali", "sendRoleInfoDo: gameid="));
    }

    @Test
    public void exitFinishesTheGameAndCancelKeepsIt() {
        // Event 16 cancels the exit: Ali toasts, and the activity keeps running.
        sdk.send(16, "");
        assertEquals(">> 继续游戏", toast());
        assertFalse(activity.isFinishing());

        ali.exitGame();
        assertTrue(activity.isFinishing());
        // ShadowProcess only records the kill, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ratePromptOpensTheStoreOrDeclines() {
        // The two arguments become the intent's explicit component.
        ali.showPraise("com.store", "com.store.Details");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market link is built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=com.dalnovik.herbmj.uc"), market.getData());
        assertEquals(new ComponentName("com.store", "com.store.Details"), market.getComponent());
        // Unity gets "1" when the prompt is accepted and "0" when it is declined.
        assertEquals("1", unity("ThirdMarketPraiseT2G"));

        ali.showPraise("", "");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("0", unity("ThirdMarketPraiseT2G"));
    }

    @Test
    public void destroyedActivityGetsNoSdkEvents() {
        // Destroying runs Ali.onDestroy through MainActivity. After that, event 4 reaches nothing
        // that would message Unity.
        controller.pause().stop().destroy();
        sdk.send(4, "sid");
        assertNull(unity("ThirdLoginCallback"));
    }
}
