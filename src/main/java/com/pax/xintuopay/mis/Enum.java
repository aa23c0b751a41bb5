/*
 * Holds the card kinds passed to card-detection callbacks and the command types that Cmd maps to
 * bytes.
 */
package com.pax.xintuopay.mis;

public class Enum {


    /**
     * 磁条卡，Mifare卡，CPU卡
     */
    public enum CardType {
        IC_CARD, MAGNETIC_CARD, RF_CARD, MAGNETIC_IC_CARD, MAG_IC_RF_CARD
    }


    /**
     * Constant order carries no meaning on the wire, since Cmd assigns each INS byte explicitly.
     */
    public enum CmdType {
        GET_DEVICE_INFO,    //设备信息
        UPDATE_FIRMWARE,
        ADD_AID_PARAM,
        CLEAR_AID_PARAM,
        ADD_PUBLIC_KEY,
        CLEAR_PUBLIC_KEY,
        LOAD_WORKING_KEY,   //工作密钥
        SET_TERMIANL_TIME,  //设置日期时间
        WAITING_CARD,       //等候刷卡
        GET_PIN_BLOCK,
        DISPLAY_LINES,      //多行显示
        CLEAR_SCREEN,       //清屏
        CALCULATE_MAC,      //计算MAC
        CANCEL_TRADE,       //取消交易
        GET_TERMINAL_TIME,  //获取日期时间
        GET_PLAIN_PAN,
        GET_CIPHER_TRACK,
        START_PBOC,         //PBOC
        ONLINE_PROCESS,     //联机处理
        PBOC_FINISH,        //PBOC结束

    }
}
