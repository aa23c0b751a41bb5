package com.allaria.mpos.data.pos;

/**
 * Key names for message fields. The numeric suffix in a constant's name is the field number, but
 * most key values drop it. Code looks fields up by these strings, not by number.
 */
public class POSField {
    // 消息的识别码 [1] 键码 0
    public static final String MSG_ID_0 = "MSG_ID";
    // 主帐号(卡号) [11] 键码 2
    public static final String PAN_2 = "PAN";
    // 交易处理码 [6] 键码 3
    public static final String PRO_COD_3 = "PRO_COD";
    // 交易金额域 键码 4
    public static final String TTXN_AMT_4 = "TTXN_AMT";

    // 系统跟踪号 [6] 键码 11
    public static final String CSEQ_NO_11 = "CSEQ_NO";
    // POS 交易当地时间 [6] 键码 12
    public static final String CTXN_TM_12 = "CTXN_TM";
    // POS交易当地日期 [4] 键码 13
    public static final String CTXN_DT_13 = "CTXN_DT";
    // 卡有效期 [4] 键码 14
    public static final String EXP_DT_14 = "EXP_DT";
    // 清算日期 [4] 键码 15
    public static final String STL_DAT_15 = "STL_DAT";

    // POS 输入方式[3]
    public static final String IN_MOD_22 = "IN_MOD";
    // [3]序列号
    public static final String SEP_NUM_23 = "SEP_NUM";
    // [2]使用 ASC II 码表征的服务点的各种终端条件
    public static final String CON_MOD_25 = "CON_MOD";
    // 服务点PIN获取码
    public static final String PIN_CAP_CODE_26 = "PIN_CAP_CODE";


    // 收单机构标识码 键码 32
    public static final String ACQ_COD_32 = "ACQ_COD";
    // 二磁道数据 [37] 键码 35
    public static final String TRACK_2_35 = "TRACK_2";
    // 三磁道数据 [104] 键码 36
    public static final String TRACK_3_36 = "TRACK_3";
    // 检索参考号 [12] 键码 37
    public static final String RET_RE_NO_37 = "RET_RE_NO";
    // 授权标识应答码 [6] 键码 38
    public static final String AUT_CD_38 = "AUT_CD";
    // 应答码 键码 39
    public static final String CPSCOD_39 = "CPSCOD";
    /**
     * The suffix 77 does not match its place among fields 39 to 44. Use the name as it stands.
     */
    public static final String COU_ID_77 = "COU_ID";
    // 发卡方信息 [12] 键码 44
    public static final String ADD_DATA_44 = "ADD_DATA";
    // 附加数据-私有 键码 48
    public static final String PRI_USE_48 = "PRI_USE";
    // 交易货币代码 [6] 键码 49
    public static final String CCY_49 = "CCY";
    // 私人信息 [60] 键码 53
    public static final String SECUR_INF_53 = "SECUR_INF";
    // 余额 键码 54
    public static final String BAL_AMT_54 = "BAL_AMT";
    // IC卡数据 键码 55
    public static final String IC_DAT_55 = "IC_DAT";
    // [80]IC卡参数文件区根据响应28域返回的文件个数 [3]SUBTAG = f09f1d 长度 [2-3]数据
    public static final String F56 = "F56";
    // PBOC 电子钱包标准的交易信息（IC卡相关信息） [60] 键码 58
    public static final String PBOC_DATA_58 = "PBOC_DATA";
    // 原始信息域 键码 61
    public static final String ORI_MES_61 = "ORI_MES";
    // 商户权限保留 [160] 键码 62
    public static final String RESE_PRI_62 = "RESE_PRI_62";
    // 消息校验
    public static final String MAC_128 = "MAC";

    // PIN数据 + 无卡指令 + 持卡人姓名
    public static final String RESE_PRI_60 = "RESE_PRI_60";
    /**
     * The comment above describes RESE_PRI_60, not this key. PIN_DATA_52 sits here apart from the
     * other low-numbered fields.
     */
    public static final String PIN_DATA_52 = "PIN_DATA";
    /**
     * The key keeps its "_63" suffix, as RESE_PRI_60 and RESE_PRI_62 do. Without the suffixes the
     * three reserved fields would share one key and overwrite each other.
     */
    public static final String RESE_PRI_63 = "RESE_PRI_63";

    // 商户等级
    public static final String MEM_LEV_72 = "MEM_LEV";
    // 会员积分
    public static final String MEM_POI_81 = "MEM_POI";
    // 商户等级折扣
    public static final String MEM_DIS_73 = "MEM_DIS";
    // 会员现金
    public static final String MEM_CASH_80 = "MEM_CASH";

    // 商户代号
    public static final String MERC_CD_42 = "MERC_CD";
    // 商户简称
    public static final String MERC_ABBR_88 = "MERC_ABBR";

    // 终端号
    public static final String TRM_NO_41 = "TRM_NO";
    // 应答信息
    public static final String RSP_INF_82 = "RSP_INF";
    // 交易操作员号
    public static final String TRM_OPERAT_83 = "TRM_OPERAT";
    // 可用积分
    public static final String MEM_AVI_POI_89 = "MEM_AVI_POI";

    // 用户编号
    public static final String USR_NO_71 = "USR_NO";
    // 此交易不作为借贷平台借贷还款金额
    public static final String TXN_RSV1_78 = "TXN_RSV1";
    // 商户积分
    public static final String MEMBER_COU_74 = "MEMBER_COU";
    // 商铺积分
    public static final String MERCHANT_COU_75 = "MERCHANT_COU";
    // 会员积分余额（分） 会员积分
    public static final String MEM_POI_BAL_76 = "MEM_POI_BAL";

    // 保留域
    public static final String F5 = "F5";
    /**
     * F5 to F9 use their own names as keys. They carry no description beyond the reserved-field
     * note above F5.
     */
    public static final String F6 = "F6";
    public static final String F7 = "F7";
    public static final String F8 = "F8";
    public static final String F9 = "F9";

    /*******************************************
     * 输入内容
     ********************************************/

    /**
     * 交易密钥标识
     **/
    public static final String KeyZEKT_84 = "KeyZEKT";

    /**
     * 10 域（ 应答码）
     **/
    public static final String F10 = "F10";
    /**
     * 16域（ 汇率日期）
     **/
    public static final String F16 = "F16";
    /**
     * 17域（ 捕获日期）
     **/
    public static final String F17 = "F17";
    /**
     * 18域（ 交易发起方式及设备类型）
     **/
    public static final String F18 = "F18";
    /**
     * 19域（ 收单机构国别代码）
     **/
    public static final String F19 = "F19";
    /**
     * 20域（ 交易发起方国别代码）
     **/
    public static final String F20 = "F20";
    /**
     * 21域（ 转发机构国别代码）
     **/
    public static final String F21 = "F21";
    /**
     * 24域（ 卡序列号）
     **/
    public static final String F24 = "F24";
    /**
     * 27域（ 授权标识应答码）
     **/
    public static final String F27 = "F27";
    /**
     * 28域（ 交易费用）
     **/
    public static final String F28 = "F28";
    /**
     * 29域（ 清算费用）
     **/
    public static final String F29 = "F29";
    /**
     * 30域（ 交易处理费）
     **/
    public static final String F30 = "F30";
    /**
     * 31域（ 清算金额）
     **/
    public static final String F31 = "F31";
    /**
     * 33域（ 发送机构标识码）
     **/
    public static final String F33 = "F33";
    /**
     * 34域（ 扩展的主账号）
     **/
    public static final String F34 = "F34";
    /**
     * 40域（ 服务码）
     **/
    public static final String F40 = "F40";
    /**
     * 43域（ 受卡方名称地址）
     **/
    public static final String F43 = "F43";
    /**
     * 45域（ 磁道 1 数据）
     **/
    public static final String F45 = "F45";
    /**
     * 46域（ 二道信息）
     **/
    public static final String F46 = "F46";
    /**
     * 47域（ 金额变化）
     **/
    public static final String F47 = "F47";
    /**
     * 50域（ 清算货币）
     **/
    public static final String F50 = "F50";
    /**
     * 51域（ 持卡人帐户货币）
     **/
    public static final String F51 = "F51";
    /**
     * 57域（ 自定义域）
     **/
    public static final String F57 = "F57";
    /**
     * 59域（ 商户特定数据）
     **/
    public static final String F59 = "F59";
    /**
     * 64域（ MAC）
     **/
    public static final String F64 = "F64";
    /**
     * F65 to F67 have no description. F64 above is a separate key from MAC_128, even though both
     * are described as MAC, so values under one are not found under the other.
     */
    public static final String F65 = "F65";
    public static final String F66 = "F66";
    public static final String F67 = "F67";
    /**
     * 68域（ 接收机构国别代码）
     **/
    public static final String F68 = "F68";
    /**
     * 69域（ 辅助数据域）
     **/
    public static final String F69 = "F69";
    /**
     * 70域（ 网络国际信息）
     **/
    public static final String F70 = "F70";
    /**
     * 79域（ 销售终端信息交换码）
     **/
    public static final String F79 = "F79";
    /**
     * 85域（ 代理机构所接收的年费金额）
     **/
    public static final String F85 = "F85";
    /**
     * 97域（ 自定义域（含实体卡发卡方信息））
     **/
    public static final String F97 = "F97";
    /**
     * 98 域（ 自定义域（含密钥下载自定义保留域））
     **/
    public static final String F98 = "F98";
    /**
     * 99域 （交换信息）
     **/
    public static final String F99 = "F99";

    /** 二维码类型广告内容 **/
    public static final String QRTYPE_AD_CONTENT_118 = "QRTYPE_AD_CONTENT";
    /** 终端健康信息 **/
    public static final String POS_HEALTH_116 = "POS_HEALTH";
    /**
     * 保留域（63数据）
     **/
    /** 参数个数（手机校验） **/
    public static final String APP_NUM_113 = "APP_NUM";
    /** 应用版本号 **/
    public static final String APP_VER_114 = "APP_VER";
    /** 自选参数 **/
    public static final String SELF_PARA_115 = "SELF_PARA";
    /**
     * EXP_APP_117 has no description of its own.
     */
    public static final String EXP_APP_117 = "EXP_APP";

    /**
     * MER_LEV_INF_112 has no description. From here down to DEVISE_SN_104 the field numbers run in
     * descending order.
     */
    public static final String MER_LEV_INF_112 = "MER_LEV_INF";

    /** 信息同步 5 **/
    public static final String INF_SYNC_111 = "INF_SYNC";

    /**
     * MEM_DIS_FLAG_110 has no description. Its key differs from MEM_DIS_73, so the two do not
     * collide.
     */
    public static final String MEM_DIS_FLAG_110 = "MEM_DIS_FLAG";

    /**
     * 优惠规则包个数启动
     **/
    public static final String PAC_FLAG_109 = "PAC_FLAG";

    /**
     * 优惠规则包个数 **
     **/
    public static final String PAC_NUM_108 = "PAC_NUM";

    /**
     * 优惠规则包信息
     **/
    public static final String RULES_INF_107 = "RULES_INF";

    /**
     * 优惠规则包数量,N2 **
     **/
    public static final String RULES_NUM_106 = "RULES_NUM";

    /**
     * 终端更新信息,N2 **
     **/
    public static final String TER_PARA_105 = "TER_PARA";

    /**
     * 设备序列号
     **/
    public static final String DEVISE_SN_104 = "DEVISE_SN";

}
