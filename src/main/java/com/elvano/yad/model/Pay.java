/*
 * Payment details for an event. Order id and amount are required. When passed as null, way, type,
 * discount, currency and item id fall back to -1, -1, 1.0, "RMB" and an empty string.
 */
package com.elvano.yad.model;

/**
 * @class     Pay
 * @brief     支付信息
 */
public class Pay {

    /** 游戏订单号 */
    public String order_id;

    /** 支付方式 */
    public Integer way = -1;

    /** 金额 */
    public Float money;

    /** 支付货币 */
    public String currency = "RMB";

    /** 类型 */
    public Integer type = -1;

    /** 折扣 */
    public Float discount = 1.0f;

    /** 商品id */
    public String item_id = "";

    public Pay(String order_id, Float money, Integer way, String currency, Integer type, Float discount, String item_id){
        if (order_id == null || money == null) {
            throw new IllegalArgumentException("order_id: " + order_id + " money: " + money);
        }
        this.order_id = order_id;
        if (way != null) this.way = way;
        this.money = money;
        if (currency != null) this.currency = currency;
        if (type != null) this.type = type;
        if (discount != null) this.discount = discount;
        if (item_id != null) this.item_id = item_id;
    }

    public Pay(String order_id, Float money) {
        // The short form sets way to 1, not to the field default of -1.
        this(order_id, money, 1, "RMB", -1, 1.0f, "");
    }

    public Pay(Pay pay) {
        // Copies through the full constructor, so a source whose order_id or money was set to null
        // throws.
        this(pay.order_id, pay.money, pay.way, pay.currency, pay.type, pay.discount, pay.item_id);
    }
}
