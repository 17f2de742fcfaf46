package com.daldaren.ihcode.data.model;

/**
 * A preview frame held no code.
 */
public class DecodeFailedEvent {
}
