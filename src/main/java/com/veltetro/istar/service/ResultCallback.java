/*
 * Receives the outcome of a DataManager request, tagged with its request type.
 */
package com.veltetro.istar.service;

public interface ResultCallback {
    public void onResult(int state, int stateCode, int requestType, Object value, String actionTag);
}
