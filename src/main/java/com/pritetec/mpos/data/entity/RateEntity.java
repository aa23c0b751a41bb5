/*
 * Collects fee-rate entries, each a name, a rate and a cap held as strings, and drops an added
 * entry when an equal one is already stored. addItemEntity enforces that, while setDataList
 * installs a list as given, duplicates included.
 */
package com.pritetec.mpos.data.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class RateEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private ArrayList<RaEntity> dataList = new ArrayList<RaEntity>();


    public ArrayList<RaEntity> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<RaEntity> dataList) {
        this.dataList = dataList;
    }

    /**
     * Linear scan comparing all three fields with TextUtils.equals, which treats two nulls as
     * equal; an entry differing in any one field, such as the same name and rate but another cap,
     * is appended.
     */
    public void addItemEntity(RaEntity item) {
        boolean have = false;
        for (RaEntity entity:dataList){
            if (TextUtils.equals(entity.getFEE_NM(),item.getFEE_NM()) &&
                    TextUtils.equals(entity.getFEE_RAT(),item.getFEE_RAT()) &&
                    TextUtils.equals(entity.getMAX_FEE_AMT(),item.getMAX_FEE_AMT())){
                have = true;
                break;
            }
        }
        // A duplicate is dropped rather than replacing the stored entry, so the first one added
        // wins.
        if (!have)
            this.dataList.add(item);
    }


    /**
     * 费率
     */
    public static class RaEntity implements Serializable {

        private static final long serialVersionUID = 534647298027521200L;

        private String FEE_NM;//费率名称
        private String FEE_RAT;//费率值
        private String MAX_FEE_AMT;//最高封顶值

        public String getFEE_NM() {
            return FEE_NM;
        }

        public void setFEE_NM(String fEE_NM) {
            this.FEE_NM = fEE_NM;
        }

        public String getFEE_RAT() {
            return FEE_RAT;
        }

        public void setFEE_RAT(String fEE_RAT) {
            this.FEE_RAT = fEE_RAT;
        }

        public String getMAX_FEE_AMT() {
            return MAX_FEE_AMT;
        }

        public void setMAX_FEE_AMT(String mAX_FEE_AMT) {
            this.MAX_FEE_AMT = mAX_FEE_AMT;
        }
    }
}
