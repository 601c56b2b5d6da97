/*
 * Wraps a single gold count that UserEntity carries as a nested object.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * 魔豆数量
 */
public class UserGoldEntity implements Serializable {

    private static final long serialVersionUID = -435349526160078373L;
    public int gold;

}
