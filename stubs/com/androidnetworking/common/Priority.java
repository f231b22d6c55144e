// Stand-in for the Fast Android Networking library: request priority (OkHttp has none to set).
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
