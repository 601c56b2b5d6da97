/*
 * Picks the base URL for each backend service from one shared mode value, environment. Each getter
 * reads environment on every call and caches nothing. The fixed-host modes join a server root with
 * a per-service project path. MODE_PRODUCTION and any unrecognised value fall to a fixed public
 * URL. MODE_CUSTOM reads the custom* fields when the getter is called, so callers set environment
 * and those fields before asking for URLs, and any later change takes effect on the next call.
 */
package zhl.common.utils;

import android.text.TextUtils;

public class ApiEndpoints {
    // 环境常量
    public static final int MODE_PRODUCTION = 1;
    public static final int MODE_PREVIEW = 2;
    public static final int MODE_LOCAL_DEV = 3;
    public static final int MODE_CUSTOM = 4;
    public static final int MODE_TEST = 5;
    public static final int MODE_STAGING = 6;

    // 服务器基础地址
    public static final String LOCAL_SERVER_URL = "http://192.168.100.113:8080";
    /**
     * Server roots carry no trailing slash because every project path starts with "/", giving for
     * example TEST_SERVER_URL + "/zhledu-api-project/api".
     */
    public static final String TEST_SERVER_URL = "http://192.168.101.201:8080";
    public static final String STAGING_SERVER_URL = "http://192.168.101.209:8080";
    public static final String PREVIEW_SERVER_URL = "http://203.0.113.10:8081";
    public static final String OAUTH_SERVER_URL = "https://oauth.service.example";
    public static final String USER_API_DEBUG_URL = "http://debug.user.service.example";
    /**
     * Unlike the roots above, this value ends with "/" and is returned as-is, never joined with a
     * path.
     */
    public static final String FILE_MANAGE_URL = "http://files.service.example/";

    public static final String EDUCATION_API_URL = "https://education.service.example/api";
    public static final String HYW_API_URL = "https://learning.service.example/api";
    public static final String PAY_API_URL = "https://pay.service.example/api";

    // **完整的 USER_ID_BY_TOKEN_URL**
    public static final String USER_ID_BY_TOKEN_URL = EDUCATION_API_URL + "/information/userinfo/getuseridbytoken";
    private static final String HYW_PROJECT_PATH = "/zhlhyw-api-project/api";
    private static final String EDUCATION_PROJECT_PATH = "/zhledu-api-project/api";
    private static final String FILE_PROJECT_PATH = "/zhlfile-api-project";
    private static final String OAUTH_PROJECT_PATH = "/zhloauth2-api-project";

    // 当前环境设置
    public static int environment = MODE_PRODUCTION;

    // 自定义URL
    public static String customHywUrl = "";
    /**
     * TextUtils.isEmpty treats both null and "" as unset, so either one makes the MODE_CUSTOM
     * branches fall back to a fixed URL.
     */
    public static String customEducationUrl = "";
    public static String customFileUrl = "";

    /**
     * 获取HYW相关API地址
     */
    public static String getHywApiUrl() {
        // Example: with environment = MODE_TEST this returns TEST_SERVER_URL +
        // "/zhlhyw-api-project/api".
        switch (environment) {
            case MODE_PREVIEW:
                return PREVIEW_SERVER_URL + HYW_PROJECT_PATH;
            case MODE_LOCAL_DEV:
                return LOCAL_SERVER_URL + HYW_PROJECT_PATH;
            case MODE_TEST:
                return TEST_SERVER_URL + HYW_PROJECT_PATH;
            case MODE_STAGING:
                return STAGING_SERVER_URL + HYW_PROJECT_PATH;
            case MODE_CUSTOM:
                // The custom value is returned unchanged with no project path added, so it must
                // already include its full API prefix. customEducationUrl differs: it is a host
                // root, to which the education, token and user-ID getters append their paths.
                return !TextUtils.isEmpty(customHywUrl) ? customHywUrl : HYW_API_URL;
            default:
                return HYW_API_URL;
        }
    }

    /**
     * 获取教育相关API地址
     */
    public static String getEducationApiUrl() {
        switch (environment) {
            case MODE_PREVIEW:
                return PREVIEW_SERVER_URL + EDUCATION_PROJECT_PATH;
            case MODE_TEST:
                return TEST_SERVER_URL + EDUCATION_PROJECT_PATH;
            case MODE_STAGING:
                return STAGING_SERVER_URL + EDUCATION_PROJECT_PATH;
            case MODE_LOCAL_DEV:
                return LOCAL_SERVER_URL + EDUCATION_PROJECT_PATH;
            case MODE_CUSTOM:
                // customEducationUrl is a host root, as in the token and user-ID getters.
                return !TextUtils.isEmpty(customEducationUrl) ? customEducationUrl + EDUCATION_PROJECT_PATH : EDUCATION_API_URL;
            default:
                return EDUCATION_API_URL;
        }
    }

    /**
     * 获取文件管理相关API地址
     */
    public static String getFileApiUrl() {
        switch (environment) {
            case MODE_PREVIEW:
                return PREVIEW_SERVER_URL + FILE_PROJECT_PATH;
            case MODE_TEST:
                return TEST_SERVER_URL + FILE_PROJECT_PATH;
            case MODE_STAGING:
                return STAGING_SERVER_URL + FILE_PROJECT_PATH;
            case MODE_LOCAL_DEV:
                return LOCAL_SERVER_URL + FILE_PROJECT_PATH;
            case MODE_CUSTOM:
                // Like customHywUrl, customFileUrl is returned without a project path, so it must
                // already hold the full prefix.
                return !TextUtils.isEmpty(customFileUrl) ? customFileUrl : FILE_MANAGE_URL;
            default:
                return FILE_MANAGE_URL;
        }
    }

    /**
     * 获取支付相关API地址
     */
    public static String getPayApiUrl() {
        // MODE_CUSTOM is not listed here, so it gets PAY_API_URL. Test, staging, preview and local
        // development build on the education project path.
        switch (environment) {
            case MODE_TEST:
                return TEST_SERVER_URL + EDUCATION_PROJECT_PATH;
            case MODE_STAGING:
                return STAGING_SERVER_URL + EDUCATION_PROJECT_PATH;
            case MODE_PREVIEW:
                return PREVIEW_SERVER_URL + EDUCATION_PROJECT_PATH;
            case MODE_LOCAL_DEV:
                return LOCAL_SERVER_URL + EDUCATION_PROJECT_PATH;
            default:
                return PAY_API_URL;
        }
    }

    /**
     * 获取认证服务Token地址
     */
    public static String getOauthTokenUrl() {
        // MODE_PREVIEW has no case here, so it gets OAUTH_SERVER_URL. The custom fallback is the
        // local server, not the production URL.
        switch (environment) {
            case MODE_LOCAL_DEV:
                return LOCAL_SERVER_URL + OAUTH_PROJECT_PATH + "/oauth/token";
            case MODE_TEST:
                return TEST_SERVER_URL + OAUTH_PROJECT_PATH + "/oauth/token";
            case MODE_STAGING:
                return STAGING_SERVER_URL + OAUTH_PROJECT_PATH + "/oauth/token";
            case MODE_CUSTOM:
                // OAuth in custom mode reuses customEducationUrl as its host; there is no separate
                // custom OAuth field.
                return !TextUtils.isEmpty(customEducationUrl) ?
                        customEducationUrl + OAUTH_PROJECT_PATH + "/oauth/token" :
                        LOCAL_SERVER_URL + OAUTH_PROJECT_PATH + "/oauth/token";
            default:
                return OAUTH_SERVER_URL + "/oauth/token";
        }
    }

    /**
     * 获取根据Token查询用户ID的地址
     */
    public static String getUserIdByTokenUrl() {
        // As in getOauthTokenUrl, MODE_PREVIEW falls to the default, and an unset custom host
        // falls back to LOCAL_SERVER_URL.
        switch (environment) {
            case MODE_LOCAL_DEV:
                return LOCAL_SERVER_URL + EDUCATION_PROJECT_PATH + "/information/userinfo/getuseridbytoken";
            case MODE_TEST:
                return TEST_SERVER_URL + EDUCATION_PROJECT_PATH + "/information/userinfo/getuseridbytoken";
            case MODE_STAGING:
                return STAGING_SERVER_URL + EDUCATION_PROJECT_PATH + "/information/userinfo/getuseridbytoken";
            case MODE_CUSTOM:
                return !TextUtils.isEmpty(customEducationUrl) ?
                        customEducationUrl + EDUCATION_PROJECT_PATH + "/information/userinfo/getuseridbytoken" :
                        LOCAL_SERVER_URL + EDUCATION_PROJECT_PATH + "/information/userinfo/getuseridbytoken";
            default:
                return USER_ID_BY_TOKEN_URL;
        }
    }

    /**
     * 获取用户API地址
     */
    public static String getUserApiUrl() {
        // Only these three modes use the debug host. Preview, staging, production and unknown
        // values share OAUTH_SERVER_URL + "/api", so user and OAuth calls hit one host there.
        switch (environment) {
            case MODE_LOCAL_DEV:
            case MODE_TEST:
            case MODE_CUSTOM:
                return USER_API_DEBUG_URL + "/api";
            default:
                return OAUTH_SERVER_URL + "/api";
        }
    }
}
