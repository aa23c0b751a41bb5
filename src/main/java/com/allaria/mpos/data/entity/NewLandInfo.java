/*
 * Bluetooth device name and address pair; the constructor sets both and they can only be read
 * afterwards.
 */
package com.allaria.mpos.data.entity;

/**
 * 当前实体类中存储这蓝牙设置的名称与地址
 */
public class NewLandInfo
{

	private String DeviceName = "";//蓝牙名称
	private String DeviceAddress = "";//蓝牙设备地址

	public NewLandInfo(String deviceName, String deviceAddress)
	{
		this.DeviceAddress = deviceAddress;
		this.DeviceName = deviceName;
	}

	/**
	 * 获取当前蓝牙的名称
	 */ 
	public String getDeviceName()
	{
		return DeviceName;
	}

	/**
	 * 获取当前蓝牙的地址
	 */
	public String getDeviceAddress()
	{
		return DeviceAddress;
	}
	
	
}
