/*
 * Public fields for the issued token; RequestManager sends access_token as the bearer
 * Authorization header of every request.
 */
package zhl.common.oauth;

import java.io.Serializable;

/**
 * The token the sign-in service issued, as its token endpoint answers it.
 */
public class TokenEntity implements Serializable {
    public String access_token;
    public String token_type;
    public long expires_in;
    public long user_id;
}
