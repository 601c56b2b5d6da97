/*
 * The enum has a single value, so a ChargeEvent with a non-null type always reports a success.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted when a recharge ends.
 */
public class ChargeEvent {

    public enum ChargeEventType {
        CHARGE_SUCCESS      // 充值成功
    }

    public ChargeEventType type;

    public ChargeEvent(ChargeEventType type) {
        this.type = type;
    }
}
