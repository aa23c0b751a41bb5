/* Stand-in for the Landi mPOS SDK type of this name (data and callback types only; the PAX manager implements them). */
package com.landicorp.mpos.reader.model;

public class MPosDeviceInfo {
	public String bootSoftVer;
	public String clientSN;
	public String ctrlSoftVer;
	public String deviceSN;
	public String filesysSoftVer;
	public String hardwareSN;
	public String hardwareVer;
	public String pinpadSN;
	public String productModel;
	public String productType;
	public String userSoftVer;
	public byte[] emvParamVersion;
	public byte[] publicKeyVersion;
}
