package com.allaria.mpos.data.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class SNnum implements Serializable{
   public static SNnum bs = new SNnum();
   
   public static SNnum getCurrentInstance(){
	   return bs;
   }
   
	    private String LINK_TYP;
	    private String SWI_TYP;
	    private String TRM_MOD;
	    private String TRM_SN;
	    private String TRM_STS;
	    
		/**
		 * @return the lINK_TYP
		 */
		public String getLINK_TYP() {
			return LINK_TYP;
		}
		/**
		 * @param lINK_TYP the lINK_TYP to set
		 */
		public void setLINK_TYP(String lINK_TYP) {
			LINK_TYP = lINK_TYP;
		}
		/**
		 * @return the sWI_TYP
		 */
		public String getSWI_TYP() {
			return SWI_TYP;
		}
		/**
		 * @param sWI_TYP the sWI_TYP to set
		 */
		public void setSWI_TYP(String sWI_TYP) {
			SWI_TYP = sWI_TYP;
		}
		/**
		 * @return the tRM_MOD
		 */
		public String getTRM_MOD() {
			return TRM_MOD;
		}
		/**
		 * @param tRM_MOD the tRM_MOD to set
		 */
		public void setTRM_MOD(String tRM_MOD) {
			TRM_MOD = tRM_MOD;
		}
		/**
		 * @return the tRM_SN
		 */
		public String getTRM_SN() {
			return TRM_SN;
		}
		/**
		 * @param tRM_SN the tRM_SN to set
		 */
		public void setTRM_SN(String tRM_SN) {
			TRM_SN = tRM_SN;
		}
		/**
		 * @return the tRM_STS
		 */
		public String getTRM_STS() {
			return TRM_STS;
		}
		/**
		 * @param tRM_STS the tRM_STS to set
		 */
		public void setTRM_STS(String tRM_STS) {
			TRM_STS = tRM_STS;
		}

	private LinkedHashMap<String, NN> alrate=new LinkedHashMap<String, SNnum.NN>();
	public void addRate(String rate){
		alrate.put(rate, new NN(rate));
	}
	
	public LinkedHashMap<String, NN> getRate(){
		return alrate;
	}
	
	public static class NN implements Serializable{
		public NN(String ss){
			sn=ss;
		}
	public String sn;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
	}

}
