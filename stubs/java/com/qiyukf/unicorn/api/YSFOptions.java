/* Stand-in for the Qiyu customer service SDK (YSFOptions, the options given to Unicorn.init):
 * written from the app's callers, which build it and pass it to Unicorn.init. The stand-in
 * service has no options to set. */
package com.qiyukf.unicorn.api;

public class YSFOptions {
}
