package com.daldaren.ihcode.data.model;

import com.google.zxing.Result;

/**
 * ZXing found a barcode in a preview frame.
 */
public class DecodeZxingSucceedEvent extends DecodeSucceedEvent<Result> {

    public DecodeZxingSucceedEvent(Result res, HiData hiData) {
        super(res, hiData);
    }
}
