package com.daldaren.ihcode.data.model;

/**
 * A decoder found a code: its result and what was scanned. Each kind of success is a subclass, so
 * that subscribers tell them apart.
 */
public class DecodeSucceedEvent<T> {

    private final T res;
    private final HiData hiData;

    public DecodeSucceedEvent(T res, HiData hiData) {
        this.res = res;
        this.hiData = hiData;
    }

    public T getRes() {
        return res;
    }

    public HiData getHiData() {
        return hiData;
    }
}
