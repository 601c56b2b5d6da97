package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * Reply of the text translation request. No field is read in the code yet.
 */
public class TranslateResultEntity implements Serializable {
}
