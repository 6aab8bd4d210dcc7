/*
 * Makes the launcher activity the one that the Ali singleton holds, then passes every lifecycle
 * callback, new intent and activity result on to Ali. Each override calls super first, so Ali
 * always acts after the framework has finished its own step. There is no layout or logic of its
 * own here; Ali drives the game and the SDK from these calls.
 */
package com.dalnovik.herbmj.uc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalnovik.ali.Ali;

/**
 * The app's launcher: hands itself to Ali and passes each lifecycle call on to it.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before Ali's onCreate: Utils.getMetaDataString takes its activity from
        // Ali, so anything that reads it during creation needs this set first.
        Ali.getInstance().setActivity(this);
        Ali.getInstance().onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Ali.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Ali.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Ali.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ali.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ali.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Ali.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this runs, AliTest expects SDK events to reach Unity no more.
        Ali.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Ali.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
