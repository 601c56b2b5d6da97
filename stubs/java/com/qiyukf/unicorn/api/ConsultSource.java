/* Stand-in for the Qiyu customer service SDK (ConsultSource, where a consultation comes from):
 * written from the app's callers, which pass it to Unicorn.openServiceActivity. */
package com.qiyukf.unicorn.api;

public class ConsultSource {

    /** The address of the page the user asks from. */
    public final String uri;
    /** The title of that page. */
    public final String title;
    /** Free text the app adds (e.g. user details), or null. */
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
