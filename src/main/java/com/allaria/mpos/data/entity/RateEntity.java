/*
 * Collects fee entries, each with a name, rate and maximum amount, all held as strings.
 * addItemEntity adds an entry only when no existing entry matches all three values, so the list
 * keeps one copy of each combination. setDataList replaces the whole list and skips that duplicate
 * check. Both classes are Serializable.
 */
package com.allaria.mpos.data.entity;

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
	 * Scans the whole list and compares all three fields with TextUtils.equals, which counts two
	 * nulls as equal. For example, with {"A","0.6",null} already stored, adding {"A","0.6",null}
	 * is skipped, while {"A","0.6","20"} is appended.
	 */
	public void addItemEntity(RaEntity itemEntity) {
		boolean bool = false;
		for (RaEntity item : dataList) {
			if (TextUtils.equals(item.getFEE_NM(), itemEntity.getFEE_NM())
					&& TextUtils.equals(item.getFEE_RAT(),
							itemEntity.getFEE_RAT())
					&& TextUtils.equals(item.getMAX_FEE_AMT(),
							itemEntity.getMAX_FEE_AMT())) {
				bool = true;
				break;
			}
		}
		if (!bool) {
			dataList.add(itemEntity);
		}
	}

	public static class RaEntity implements Serializable {
		/**
		 * This fixed serialVersionUID must stay the same for previously serialized entries to
		 * deserialize.
		 */
		private static final long serialVersionUID = 534647298027521200L;
		private String FEE_NM;
		private String FEE_RAT;
		private String MAX_FEE_AMT;

		public String getFEE_NM() {
			return FEE_NM;
		}

		public void setFEE_NM(String fEE_NM) {
			FEE_NM = fEE_NM;
		}

		public String getFEE_RAT() {
			return FEE_RAT;
		}

		public void setFEE_RAT(String fEE_RAT) {
			FEE_RAT = fEE_RAT;
		}

		public String getMAX_FEE_AMT() {
			return MAX_FEE_AMT;
		}

		public void setMAX_FEE_AMT(String mAX_FEE_AMT) {
			MAX_FEE_AMT = mAX_FEE_AMT;
		}

	}
}
