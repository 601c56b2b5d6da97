package zhl.common.oauth;

/**
 * Posted on the EventBus when the API server refuses the signed-in user's token.
 */
public class TokenExpiredEvent {
}
