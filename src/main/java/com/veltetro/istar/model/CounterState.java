/*
 * Holds an int value given at construction, with an index that starts at 0 and a flag that starts
 * false.
 */
package com.veltetro.istar.model;

public class CounterState{

    private int value;
    private int index;
    private boolean enabled;

    public CounterState(int value) {
        this.value = value;
        this.index = 0;
        this.enabled = false;
    }
}
