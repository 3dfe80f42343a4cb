/* Stand-in for the 9Game SDK (no registry serves it): only the members this channel calls. */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final String orderAmount;
    private final int payWay;
    private final String payWayName;

    public OrderInfo(String orderId, String orderAmount, int payWay, String payWayName) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.payWay = payWay;
        this.payWayName = payWayName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public int getPayWay() {
        return payWay;
    }

    public String getPayWayName() {
        return payWayName;
    }
}
