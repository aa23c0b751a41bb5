/*
 * Pairs a code with a display name, and serves two fixed picker lists: China's province-level
 * regions with four-digit codes, and banks with their abbreviations. Each list method builds a
 * fresh ArrayList on every call, so callers may change it freely. The code sits in codeString and
 * the display name in nameString.
 */
package com.pritetec.mpos.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProvinceAndCity implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String nameString;

    private String codeString;




    /**
     * No-argument constructor leaves both fields null until the setters run.
     */
    public ProvinceAndCity(){}

    /**
     * Takes the code first and the name second, the reverse of the field declaration order;
     * swapping the arguments stores the name as the code without any error.
     */
    public ProvinceAndCity(String codeString,String nameString) {

        this.codeString = codeString;
        this.nameString = nameString;
    }

    public String getNameString() {
        return nameString;
    }

    public void setNameString(String nameString) {
        this.nameString = nameString;
    }

    public String getCodeString() {
        return codeString;
    }

    public void setCodeString(String codeString) {
        this.codeString = codeString;
    }

    /**
     * Returns 31 regions in ascending code order, from 1001 for 北京市 to 8800 for 新疆自治区; the codes
     * have gaps, so they cannot serve as list indexes.
     */
    public static ArrayList<ProvinceAndCity> getList(){
        ArrayList<ProvinceAndCity> dataList = new ArrayList<>();
        dataList.add(new ProvinceAndCity("1001","北京市"));
        dataList.add(new ProvinceAndCity("1101","天津市"));
        dataList.add(new ProvinceAndCity("1200","河北省"));
        dataList.add(new ProvinceAndCity("1600","山西省"));
        dataList.add(new ProvinceAndCity("1900","内蒙古自治区"));
        dataList.add(new ProvinceAndCity("2200","辽宁省"));
        dataList.add(new ProvinceAndCity("2400","吉林省"));
        dataList.add(new ProvinceAndCity("2600","黑龙江省"));
        dataList.add(new ProvinceAndCity("2901","上海市"));
        dataList.add(new ProvinceAndCity("3000","江苏省"));
        dataList.add(new ProvinceAndCity("3300","浙江省"));
        dataList.add(new ProvinceAndCity("3600","安徽省"));
        dataList.add(new ProvinceAndCity("3900","福建省"));
        dataList.add(new ProvinceAndCity("4200","江西省"));
        dataList.add(new ProvinceAndCity("4500","山东省"));
        dataList.add(new ProvinceAndCity("4900","河南省"));
        dataList.add(new ProvinceAndCity("5200","湖北省"));
        dataList.add(new ProvinceAndCity("5500","湖南省"));
        dataList.add(new ProvinceAndCity("5800","广东省"));
        dataList.add(new ProvinceAndCity("6100","广西自治区"));
        dataList.add(new ProvinceAndCity("6400","海南省"));
        dataList.add(new ProvinceAndCity("6500","四川省"));
        dataList.add(new ProvinceAndCity("6901","重庆市"));
        dataList.add(new ProvinceAndCity("7000","贵州省"));
        dataList.add(new ProvinceAndCity("7300","云南省"));
        dataList.add(new ProvinceAndCity("7700","西藏自治区"));
        dataList.add(new ProvinceAndCity("7900","陕西省"));
        dataList.add(new ProvinceAndCity("8200","甘肃省"));
        dataList.add(new ProvinceAndCity("8500","青海省"));
        dataList.add(new ProvinceAndCity("8700","宁夏自治区"));
        dataList.add(new ProvinceAndCity("8800","新疆自治区"));
        return dataList;
    }


    /**
     * Reuses the same pair type for banks: codeString holds an abbreviation and nameString the
     * Chinese bank name, giving 19 entries in the order listed, with no link to the region list.
     */
    public static ArrayList<ProvinceAndCity> getBankList(){
        ArrayList<ProvinceAndCity> dataList = new ArrayList<>();
        dataList.add(new ProvinceAndCity("BOC","中国银行"));
        dataList.add(new ProvinceAndCity("ABC","中国农业银行"));
        dataList.add(new ProvinceAndCity("ICBC","中国工商银行"));
        dataList.add(new ProvinceAndCity("CCB","中国建设银行"));
        dataList.add(new ProvinceAndCity("BCOM","交通银行"));
        dataList.add(new ProvinceAndCity("CMB","招商银行"));
        dataList.add(new ProvinceAndCity("ECITIC","中信银行"));
        dataList.add(new ProvinceAndCity("CEBB","中国光大银行"));
        dataList.add(new ProvinceAndCity("HXB","华夏银行"));
        dataList.add(new ProvinceAndCity("CMBC","中国民生银行"));
        dataList.add(new ProvinceAndCity("GDB","广东发展银行"));
        dataList.add(new ProvinceAndCity("SDB","深圳发展银行"));
        dataList.add(new ProvinceAndCity("CIB","兴业银行"));
        dataList.add(new ProvinceAndCity("KT-SPDB","上海浦东发展银行"));
        dataList.add(new ProvinceAndCity("BOB","平安银行"));
        dataList.add(new ProvinceAndCity("BOS","上海银行"));
        dataList.add(new ProvinceAndCity("CBHB","渤海银行"));
        dataList.add(new ProvinceAndCity("PSBC","中国邮政储蓄银行"));
        dataList.add(new ProvinceAndCity("BEA","东亚银行"));
        return dataList;
    }
}
