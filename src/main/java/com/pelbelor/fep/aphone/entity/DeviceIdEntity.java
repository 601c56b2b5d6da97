/*
 * Carries a device-id response: the current device id, an error code and message, and a list of
 * device entries, each with a creation time, an id and a name.
 */
package com.pelbelor.fep.aphone.entity;

import java.util.List;

public class DeviceIdEntity {

    public String                         crrudevid;
    public int                            errcode;
    public String                         errmsg;
    public List<DevlistBean>              devlist;

    public static class DevlistBean {
        public String                    create_time;
        public String                    dev_id;
        public String                    dev_name;
    }
}
