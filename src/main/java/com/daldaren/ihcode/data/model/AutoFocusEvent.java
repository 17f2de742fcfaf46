package com.daldaren.ihcode.data.model;

/**
 * The camera has focused.
 */
public class AutoFocusEvent {
}
