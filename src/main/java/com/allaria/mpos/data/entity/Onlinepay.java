package com.allaria.mpos.data.entity;

/**
 * 当前类保存外部流水号的键与各支付方式的代码
 */
public class Onlinepay
{

	/**
	 * SERIAL_NUMBER is a key name; the rest are payment method codes, with WeChat under 1xxx,
	 * Alipay 2xxx and no-card 3xxx.
	 */
	public static final String SERIAL_NUMBER = "Serial_Number";// 外部流水号
	public static final String NO_CARDNUM = "3001";// 无卡
	public static final String WX_ZSNUM = "1001";// 微信 正扫
	public static final String WX_BSNUM = "1003";// 微信 反扫
	public static final String ZFB_ZSNUM = "2001";// 支付宝 正扫
	public static final String ZFB_BSNUM = "2003";// 支付宝 反扫


}
