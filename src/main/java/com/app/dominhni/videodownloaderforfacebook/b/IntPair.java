package com.app.dominhni.videodownloaderforfacebook.b;

/**
 * Two ints kept together; the help list uses a drawable id and a string id.
 */
public class IntPair {
    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
