package com.pelbelor.fep.aphone.entity.me;

import java.io.Serializable;

/**
 * One interest tag. No field is read in the code yet.
 */
public class HobbyTagEntity implements Serializable {
}
