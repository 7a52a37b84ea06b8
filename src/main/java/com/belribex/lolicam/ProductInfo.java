package com.belribex.lolicam;

/**
 * Reply of the Pro product query: the price texts, the title and which pay methods are offered.
 */
public class ProductInfo {
    public int code;
    public String msg;
    public Event data;

    public int getCode() {
        return code;
    }

    public Event getData() {
        return data;
    }

    /**
     * The Pro product as the pay screens show it.
     */
    public static class Event {
        public String price;
        public String originPrice;
        public String title;
        public PaySwitch paySwitch;

        public String getPrice() {
            return price;
        }

        public String getOriginPrice() {
            return originPrice;
        }

        public String getTitle() {
            return title;
        }

        public PaySwitch getPaySwitch() {
            return paySwitch;
        }
    }

    /**
     * Pay methods the server turns on; an absent one reads as off.
     */
    public static class PaySwitch {
        public boolean wechatPay;
        public boolean qqPay;
        public boolean alipay;

        public boolean isWechatPay() {
            return wechatPay;
        }

        public boolean isQqPay() {
            return qqPay;
        }

        public boolean isAlipay() {
            return alipay;
        }
    }
}
