/*
 * Static helpers that call BluetoothDevice methods by name through reflection on the given class.
 * Four of them look the method up with getMethod, pass reflection exceptions to the caller, and
 * return the invoked result cast to Boolean. setPin catches every exception, logs the call's
 * result, and returns true either way.
 */
package com.pax.commonlib.comm;

import android.bluetooth.BluetoothDevice;

import com.pax.commonlib.log.AppDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectBond {
	
	public static boolean cancelBondProcess(Class btClass, BluetoothDevice btDevice) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
	    Method createBondMethod = btClass
		        .getMethod("cancelBondProcess");
	    return (Boolean) createBondMethod.invoke(btDevice);
	}
	
	public static boolean cancelPairingUserInput(Class btClass, BluetoothDevice btDevice) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
	    Method createBondMethod = btClass
		        .getMethod("cancelPairingUserInput");
	    return (Boolean) createBondMethod.invoke(btDevice);
	}
	
	public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
	    Method createBondMethod = btClass
		        .getMethod("createBond");
	    return (Boolean) createBondMethod.invoke(btDevice);
	}
	

	public static  boolean setPin(Class btClass, BluetoothDevice btDevice, String str)
	{
	    try 
	    {
	        // getDeclaredMethod finds only methods declared in btClass itself, not inherited ones,
	        // and needs the exact byte[] parameter type.
	        Method RemoveBondMethod = btClass.getDeclaredMethod("setPin", new Class[]{byte[].class});
	        // The PIN string is converted to bytes with the platform default charset.
	        Boolean returnValue = (Boolean) RemoveBondMethod.invoke(btDevice, new Object[]{str.getBytes()});
	        AppDebug.d("setPinMethod", "setPinMethod returns: " + returnValue);
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    // The call's outcome only reaches the log; the caller always gets true, even when the
	    // lookup or invoke failed.
	    return true;
	}
	
	public static boolean removeBond(Class btClass, BluetoothDevice btDevice) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException{
	    Method removeBondMethod = btClass
        .getMethod("removeBond");
	    return (Boolean) removeBondMethod.invoke(btDevice);
	}

}
