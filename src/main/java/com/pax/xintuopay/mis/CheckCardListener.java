package com.pax.xintuopay.mis;

/**
 * @Description 寻卡结果监听
 */
public interface CheckCardListener {
    /**
     * @param cardType : 磁条卡，Mifare卡，CPU卡
     */
    void onWaitingCardSucc(Enum.CardType cardType);


    /**
     * @param respcode 错误码
     * @param respMsg  错误信息
     */
    void onError(int respcode, String respMsg);
}
