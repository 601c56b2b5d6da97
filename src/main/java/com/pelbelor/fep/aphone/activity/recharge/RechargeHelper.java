/*
 * Connects a web page's recharge request to PaymentService. recharge copies the page's numbers
 * into a PayOrder and pays it. The listener posts ChargeEvent only for a paid result and shows the
 * service's message otherwise. onActivityResult must be forwarded by the hosting screen for
 * payment channels that answer through an activity result.
 */
package com.pelbelor.fep.aphone.activity.recharge;

import android.content.Intent;

import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.event.ChargeEvent;

import de.greenrobot.event.EventBus;
import stubs.payment.PaymentService;

/**
 * The payment bridge of the web pages (ProgressWebView's JS recharge): hands the page's order to
 * the payment service and tells the page only a paid answer, as ChargeEvent(CHARGE_SUCCESS).
 */
public class RechargeHelper {

    /**
     * Used both as the context for PaymentService.pay and for toasts.
     */
    private final TrackedActivity activity;

    /**
     * activity is the page's screen (it may be null when the page has none set).
     */
    public RechargeHelper(TrackedActivity activity) {
        this.activity = activity;
    }

    /**
     * Pays one order. Prices are in fen; rechargeSource names the page the purchase came from
     * ("" when the page gives none).
     */
    public void recharge(int memberTypeId, int orderType, int payWays, int currentMonth, int packageDuration,
                         int currentPrice, int payPrice, int paySuit, String rechargeSource) {
        PaymentService.PayOrder order = new PaymentService.PayOrder();
        order.member_type_id = memberTypeId;
        order.order_type = orderType;
        order.pay_ways = payWays;
        order.current_month = currentMonth;
        order.package_duration = packageDuration;
        order.current_price = currentPrice;
        order.pay_price = payPrice;
        order.pay_suit = paySuit;
        order.recharge_source = rechargeSource;
        // The listener may be called after the screen has closed, which is why toast checks the
        // activity first.
        PaymentService.pay(activity, order, new PaymentService.PayListener() {
            @Override
            public void onPayResult(int result, String message) {
                // Only RESULT_PAID counts as paid; every other result only shows the message, and
                // no event is posted.
                if (result == PaymentService.RESULT_PAID) {
                    EventBus.getDefault().post(new ChargeEvent(ChargeEvent.ChargeEventType.CHARGE_SUCCESS));
                    toast("充值成功");
                } else {
                    toast(message);
                }
            }
        });
    }

    /** Forwarded by the web view: the payment service's answer for channels that answer this way. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Everything is passed straight to PaymentService, which decides whether the result is its
        // own.
        PaymentService.handleActivityResult(requestCode, resultCode, data);
    }

    private void toast(String message) {
        // Skips the toast when there is no activity or it is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.toast(message);
        }
    }
}
