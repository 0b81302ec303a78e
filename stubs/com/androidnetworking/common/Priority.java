// Small stand-in replacement for the unserved com.amitshekhar android-networking library's API,
// written from its callers: request priority (OkHttp's dispatcher keeps no priorities, so it only names one).
package com.androidnetworking.common;

public enum Priority {
    /**
     * The library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
