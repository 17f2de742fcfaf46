package com.daldaren.ihcode.data.model;

/**
 * A chosen image held a HiCode.
 */
public class DecodeImagesSuccessEvent extends DecodeSucceedEvent<String> {

    public DecodeImagesSuccessEvent(String res, HiData hiData) {
        super(res, hiData);
    }
}
