package com.daldaren.ihcode.data.model;

/**
 * A taken picture held a HiCode.
 */
public class TakePicDecodeSucceedEvent extends DecodeSucceedEvent<String> {

    public TakePicDecodeSucceedEvent(String res, HiData hiData) {
        super(res, hiData);
    }
}
