/*
 * Holds a code and a display name, used both for regions and for banks. Two static factories build
 * fixed reference lists: getList returns 31 region entries with four-digit codes, and getBankList
 * returns 19 bank entries with letter codes. Each call builds a new ArrayList, so a caller can
 * sort or trim its copy without affecting other callers. Every code appears only once in its list,
 * so looking a name up by code means a linear scan that returns a single match. The class is
 * Serializable, so instances can be passed whole wherever Java serialization is used.
 */
package com.allaria.mpos.data.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ProvinceAndCity implements Serializable {

    /**
     * Fixed at 1L; Java serialization rejects stored data whose serialVersionUID differs from this
     * one, so keep it unchanged unless old serialized data should stop loading.
     */
    private static final long serialVersionUID = 1L;
    private String nameString;   //省市/开户行名称
    private String codeString;   //省市code/开户行code
    /**
     * Leaves both fields null until the setters fill them, for code that builds instances step by
     * step.
     */
    public ProvinceAndCity()
    {
        super();
    }

    /**
     * The argument order is code first, then name, which is the reverse of the field order;
     * swapping them would display codes as names.
     */
    public ProvinceAndCity(String code, String name) {
        super();
        this.codeString = code;
        this.nameString = name;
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
     * Entries come back in insertion order, which is the order a selection list built from them
     * would show.
     */
    public static ArrayList<ProvinceAndCity> getList() 
    {
    	ArrayList<ProvinceAndCity> list = new ArrayList<ProvinceAndCity>();
    	list.add(new ProvinceAndCity("1001","北京市"));
    	list.add(new ProvinceAndCity("1101","天津市"));
    	list.add(new ProvinceAndCity("1200","河北省"));
    	list.add(new ProvinceAndCity("1600","山西省"));
    	list.add(new ProvinceAndCity("1900","内蒙古自治区"));
    	list.add(new ProvinceAndCity("2200","辽宁省"));
    	list.add(new ProvinceAndCity("2400","吉林省"));
    	list.add(new ProvinceAndCity("2600","黑龙江省"));
    	list.add(new ProvinceAndCity("2901","上海市"));
    	list.add(new ProvinceAndCity("3000","江苏省"));
    	list.add(new ProvinceAndCity("3300","浙江省"));
    	list.add(new ProvinceAndCity("3600","安徽省"));
    	list.add(new ProvinceAndCity("3900","福建省"));
    	list.add(new ProvinceAndCity("4200","江西省"));
    	list.add(new ProvinceAndCity("4500","山东省"));
    	list.add(new ProvinceAndCity("4900","河南省"));
    	list.add(new ProvinceAndCity("5200","湖北省"));
    	list.add(new ProvinceAndCity("5500","湖南省"));
    	list.add(new ProvinceAndCity("5800","广东省"));
    	list.add(new ProvinceAndCity("6100","广西自治区"));
    	list.add(new ProvinceAndCity("6400","海南省"));
    	list.add(new ProvinceAndCity("6500","四川省"));
    	list.add(new ProvinceAndCity("6901","重庆市"));
    	list.add(new ProvinceAndCity("7000","贵州省"));
    	list.add(new ProvinceAndCity("7300","云南省"));
    	list.add(new ProvinceAndCity("7700","西藏自治区"));
    	list.add(new ProvinceAndCity("7900","陕西省"));
    	list.add(new ProvinceAndCity("8200","甘肃省"));
    	list.add(new ProvinceAndCity("8500","青海省"));
    	list.add(new ProvinceAndCity("8700","宁夏自治区"));
    	list.add(new ProvinceAndCity("8800","新疆自治区"));
        return list;
    }
      /**
       * The codes here are letter strings and can include a hyphen, as in "KT-SPDB", so don't
       * treat them as purely alphabetic.
       */
      public static ArrayList<ProvinceAndCity> getBankList() 
      {
      	ArrayList<ProvinceAndCity> list = new ArrayList<ProvinceAndCity>();
      	list.add(new ProvinceAndCity("BOC","中国银行"));
      	list.add(new ProvinceAndCity("ABC","中国农业银行"));
      	list.add(new ProvinceAndCity("ICBC","中国工商银行"));
      	list.add(new ProvinceAndCity("CCB","中国建设银行"));
      	list.add(new ProvinceAndCity("BCOM","交通银行"));
      	list.add(new ProvinceAndCity("CMB","招商银行"));
      	list.add(new ProvinceAndCity("ECITIC","中信银行"));
      	list.add(new ProvinceAndCity("CEBB","中国光大银行"));
      	list.add(new ProvinceAndCity("HXB","华夏银行"));
      	list.add(new ProvinceAndCity("CMBC","中国民生银行"));
      	list.add(new ProvinceAndCity("GDB","广东发展银行"));
      	list.add(new ProvinceAndCity("SDB","深圳发展银行"));
      	list.add(new ProvinceAndCity("CIB","兴业银行"));
      	list.add(new ProvinceAndCity("KT-SPDB","上海浦东发展银行"));
      	list.add(new ProvinceAndCity("BOB","平安银行"));
      	list.add(new ProvinceAndCity("BOS","上海银行"));
      	list.add(new ProvinceAndCity("CBHB","渤海银行"));
      	list.add(new ProvinceAndCity("PSBC","中国邮政储蓄银行"));
      	list.add(new ProvinceAndCity("BEA","东亚银行"));
          return list;
      }
    
}
