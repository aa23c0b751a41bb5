package com.allaria.mpos.data.mca;

/**
 * Service codes whose values equal their field names. The fields are static but not final, so they
 * are not compile-time constants. Any reassignment at run time is seen by every reader.
 */
public class OAPPMCA1 {
    public static String M102 = "M102";// 提现代码
    public static String M103 = "M103";// 代付代码
    public static String M104 = "M104";// 转账代码

    public static String M107 = "M107";// 消息推送时请求服务

    public static String M111 = "M111";// 取商户信息
    public static String M112 = "M112";// 签名
    public static String M116 = "M116";// 获取灰度IP
    public static String M117 = "M117";// 小额免密设置
    public static String M119 = "M119";// 交易信息查询
    public static String M120 = "M120";// 代付信息查询
    public static String M121 = "M121";// 商家信息修改
    public static String M122 = "M122";// 交易详情信息查询
    public static String M123 = "M123";// 代付详情信息查询
    public static String M129 = "M129";// 转账详情信息查询

    public static String M130 = "M130";// 充值

    public static String M131 = "M131";// 设置下次结算金额
    public static String M140 = "M140";// 账户动账查询
    public static String M141 = "M141";// 账户余额查询
    /**
     * M142 and M143 carry the same description but are different codes. Choose by code, not by
     * comment.
     */
    public static String M142 = "M142";// 转换率获取
    public static String M143 = "M143";// 转换率获取
    public static String M144 = "M144";// 转账手续费获取
    public static String M145 = "M145";// 转账记录付款交易查
    public static String M146 = "M146";// 设置转账交易界面信息
    public static String M147 = "M147";// 转账交易
    public static String M148 = "M148";// 提现代扣授权
    public static String M149 = "M149";// 支付二维码转账(商家转商家)
    public static String M150 = "M150";// 判断是否存在刷卡结算交易
    public static String M151 = "M151";// 设置刷卡结算交易
    public static String M152 = "M152";// 判断是否存在积分结算交易
    public static String M153 = "M153";// 设置积分结算交易
    public static String M155 = "M155";// 信用卡/银行卡参数获取
    public static String M156 = "M156";// 佣金记录查询
    public static String M157 = "M157";// 佣金记录面
    public static String M158 = "M158";// 提现手续费查询
    /**
     * M169 is declared out of numeric order, among the M15x codes.
     */
    public static String M169 = "M169";// 获取商家特殊费率

    public static String M161 = "M161";// 平台信息配置查询
    public static String M162 = "M162";// 平台服务费率信息查询

    public static String M163 = "M163";// 全部有效信用卡查询（匹配）
    /**
     * M164 has no description, so its meaning cannot be told from this class.
     */
    public static String M164 = "M164";

    public static String M165 = "M165";// 借款详情请求
    public static String M167 = "M167";// 借款信息查询
    public static String M168 = "M168";// 借款试算请求
    public static String M170 = "M170";// 立即借款

    public static String M171 = "M171";// 支付宝提现
    public static String M172 = "M172";// POS支付宝提现
    public static String M200 = "M200";// 注册用户
    public static String M201 = "M201";// 手机验证码登录
    public static String M203 = "M203";// 设置登录密码
    public static String M204 = "M204";// 获取用户验证信息

    public static String M210 = "M210";// 商户注册

    public static String M220 = "M220";// 商户资质审核
    public static String M240 = "M240";// 商户重新认证请求

    public static String M280 = "M280"; // 获取商家结算信息
    public static String M282 = "M282"; // 获取签约信息
    public static String M284 = "M284"; // 上传结算签约信息
    public static String M285 = "M285"; // 获取快速注册信息
    public static String M287 = "M287"; // 快速注册


    public static String M260 = "M260"; // 获取商家详情
    public static String M288 = "M288"; // 快速注册，提交商家详情
    public static String M291 = "M291"; // 快速注册，商家全部费率

    /**
     * M202 is declared last, apart from the other M20x codes.
     */
    public static String M202 = "M202";// 手机验证码短信请求
}
