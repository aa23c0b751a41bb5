/*
 * Turns numeric response codes into Chinese messages through one shared static table.
 * initRespCodeTable must be called before getRespCodeMsg, which otherwise reads a null table.
 */
package com.pax.xintuopay.mis;

import java.util.Hashtable;

/**
 * @Description :response code define
 */
public class RespCode {
    /**
     * The cast to short makes this -28672. It therefore matches a short status word but not the
     * int key 0x9000 (36864) used in the table.
     */
    public static short SUCCESS = (short) 0x9000;
    public static Hashtable<Integer, String> respcodeArry;

    public static void initRespCodeTable() {
        respcodeArry = new Hashtable<>();
        respcodeArry.put(0x9000, "正确执行");
        respcodeArry.put(0x6581, "内存错误");
        respcodeArry.put(0x9000, "正确执行");
        respcodeArry.put(0x6700, "命令长度错误");
        respcodeArry.put(0x6900, "不能处理");
        respcodeArry.put(0x6985, "使用条件不满足");
        respcodeArry.put(0x6A80, "数据域有误");
        respcodeArry.put(0x6A81, "功能不支持");
        respcodeArry.put(0x6A86, "P1P2参数有误");
        respcodeArry.put(0x6D00, "INS不支持或错误");
        respcodeArry.put(0x6E00, "无效CLA");
        respcodeArry.put(0x6F00, "数据无效");
        respcodeArry.put(0x6F01, "未输入PIN");
        respcodeArry.put(0x6F02, "用户取消");
        respcodeArry.put(0x6F03, "操作超时");
        respcodeArry.put(0x6F04, "FALLBACK");
        respcodeArry.put(0x6F05, "加密处理失败");
        respcodeArry.put(0x6FF0, "指令执行异常");
        respcodeArry.put(0x6FFE, "交易拒绝");
        respcodeArry.put(0x6FFF, "交易失败");
        respcodeArry.put(0x9403, "密钥索引不支持");

        // These 0xD0 codes cover connection, communication, reply-parsing and file-reading
        // failures, unlike the status words above.
        respcodeArry.put(0xD001, "连接终端失败");
        respcodeArry.put(0xD002, "与终端通讯失败");
        respcodeArry.put(0xD003, "终端应答数据解析错误");
        respcodeArry.put(0xD004, "不支持的连接类型");
        respcodeArry.put(0xD005, "读取文件失败");
    }

    /**
     * get response code message
     */
    public static String getRespCodeMsg(int respCode) {
        // Any code missing from the table, such as 0x1234, keeps this default. The int argument is
        // boxed to Integer and matched against the keys by value.
        String errMsg = "错误码未知";
        if (respcodeArry.get(respCode) != null) {
            errMsg = respcodeArry.get(respCode);
        }
        return errMsg;
    }


}
