// Stand-in for Razorpay's PaymentData: the ids and signature a payment comes back with. An unpaid
// answer carries only the order id.
package com.razorpay;

public class PaymentData {
    private final String orderId, paymentId, signature;

    public PaymentData(String orderId, String paymentId, String signature) {
        this.orderId = orderId;
        this.paymentId = paymentId;
        this.signature = signature;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSignature() {
        return signature;
    }
}
