/*
 * Implemented by screens that take intents from the main activity's onNewIntent.
 */
package com.synotra.asipro;

import android.content.Intent;

public interface IntentHandler {
public void handleIntent(Intent intent);
}
