/*
 * Stand-in for the Facebook SDK's Sharer result.
 */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
