/*
 * Stand-in for the Facebook SDK's share content: what the share screen is handed, as intent
 * extras.
 */
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {
    public abstract void writeTo(Intent intent);
}
