/* Stand-in for the payment SDK, which cannot be had: it takes an order as the SDK would and always
 * answers unpaid (cancelled by the user), charging nothing. */
package stubs.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Pays an order and tells the listener on the main thread whether it was paid.
 */
public class PaymentService {
    public static final int RESULT_PAID = 1;
    public static final int RESULT_CANCELLED = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Told on the main thread. */
    public interface PayListener {
        void onPayResult(int result, String message);
    }

    /** An order as the web page's recharge call gives it (prices in fen). */
    public static class PayOrder {
        public int    member_type_id;
        public int    order_type;
        public int    pay_ways;
        public int    current_month;
        public int    package_duration;
        public int    current_price;
        public int    pay_price;
        public int    pay_suit;
        public String recharge_source;
    }

    /** Answers the order: cancelled. */
    public static void pay(Activity activity, PayOrder order, final PayListener listener) {
        // Where the SDK would charge the order, this stub reads neither the activity nor the order
        // and posts the same cancelled answer for every call.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(RESULT_CANCELLED, "支付已取消");
            }
        });
    }

    /**
     * The SDK's hook for pay channels that answer through the calling activity's result. This
     * stand-in answers only through the PayListener, so it takes no activity result (false).
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
