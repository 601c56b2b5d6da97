/*
 * value is kept as text whatever it encodes, so converting it is up to the reader.
 */
package com.pelbelor.fep.aphone.entity.spoken;

import java.io.Serializable;

/**
 * One configuration value, by key.
 */
public class SpokenConfigEntity implements Serializable {

    public String             key_name;
    public String             value;
}
