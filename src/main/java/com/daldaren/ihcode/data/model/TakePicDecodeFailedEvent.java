package com.daldaren.ihcode.data.model;

/**
 * A taken picture or a chosen image held no HiCode.
 */
public class TakePicDecodeFailedEvent {
}
