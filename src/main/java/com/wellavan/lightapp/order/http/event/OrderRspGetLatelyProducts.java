package com.wellavan.lightapp.order.http.event;

/**
 * 获取最近商品应答
 * @ClassName: OrderRspGetLatelyProducts
 */

public class OrderRspGetLatelyProducts extends OrderRspGetProducts {
}
