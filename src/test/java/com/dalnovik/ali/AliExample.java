/*
 * Plays the game's calls to Ali in order inside one Robolectric test that asserts nothing and only
 * prints. Ali's log lines, the stub SDK's events and each UnityPlayer message go to stdout. Login
 * comes first, then role info and pay, and exitGame comes last because it finishes the activity.
 */
package com.dalnovik.ali;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dalnovik.herbmj.uc.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's part, as Unity would play it: launches the app and makes the game's calls in order,
 * printing the log. Run it with: mvn -B test -Dtest=AliExample
 */
@RunWith(RobolectricTestRunner.class)
public class AliExample {

    @Test
    public void playGame() {
        // This is set before the activity is built, so the launch's init lines are printed too.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ali ali = Ali.getInstance();

        ali.thirdLogin();
        ali.onLoginLobby();
        // The text after '|' is a tag; AliTest shows that Ali logs the role only for "login".
        ali.getRoleInfoCallback("{\"gameid\":7,\"uid\":1001,\"nick\":\"Lan\",\"level\":12,\"vip\":2,\"coin\":3500}|login");
        ali.reLogin();
        ali.thirdPayG2T();
        ali.pay(600, 1, 0, "A1|||Gold|||100 gold|||{\"callback_url\":\"https://game.example/pay/notify\"}");

        ali.showPraise("", "");
        // This accepts the rate dialog; idling the main looper runs whatever the click queued
        // before the started intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(activity).getNextStartedActivity();
        System.out.println("market intent: " + market.getAction() + " " + market.getData());

        ali.exitGame();
        System.out.println("activity finishing: " + activity.isFinishing());
    }
}
