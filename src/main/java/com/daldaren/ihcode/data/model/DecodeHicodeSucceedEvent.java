package com.daldaren.ihcode.data.model;

/**
 * The HiCode decoder found a code in a preview frame.
 */
public class DecodeHicodeSucceedEvent extends DecodeSucceedEvent<String> {

    public DecodeHicodeSucceedEvent(String res, HiData hiData) {
        super(res, hiData);
    }
}
