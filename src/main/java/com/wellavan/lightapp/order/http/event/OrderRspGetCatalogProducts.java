package com.wellavan.lightapp.order.http.event;

/**
 * 获取目录商品应答
 * @ClassName: OrderRspGetCatalogProducts
 */

public class OrderRspGetCatalogProducts extends OrderRspGetProducts {
}
