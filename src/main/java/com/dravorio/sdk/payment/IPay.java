/*
 * Starts paying for one product from the given activity.
 */
package com.dravorio.sdk.payment;

import android.app.Activity;

public interface IPay {
    void pay(Activity activity, PZProduct product);
}
