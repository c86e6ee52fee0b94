/*
 * Tells whether a device name is one the app supports, maps it to a product family label, and
 * keeps the user's chosen product in the "ALLProj" preferences file under "ChoiceProduct". The
 * primary and secondary supported-name lists are static fields that callers may replace through
 * the setters. When a list is null or empty at query time, the built-in names from DockManager are
 * loaded into it and kept there. normalizeProduct checks isSupported first and only then picks a
 * family label. The is...Chosen helpers read the stored choice and pass it to the matching family
 * test.
 */
package com.torrodor.bluetooth2;

import android.content.Context;

import com.torrodor.ble.DockManager;

import java.util.Arrays;
import java.util.List;

public final class ProductCatalog{
	private static List<String> secondaryProductList;
	private static List<String> productList;
	private static boolean loaded=false;
	
	public static String getChoiceProduct(Context context) {
		return context.getSharedPreferences("ALLProj",Context.MODE_PRIVATE).getString("ChoiceProduct", "");
	}
	public static void setChoiceProduct(Context context,String choiceProduct) {
		// commit writes to disk synchronously on the calling thread, and its success flag is
		// discarded here.
		context.getSharedPreferences("ALLProj",Context.MODE_PRIVATE).edit().putString("ChoiceProduct", choiceProduct).commit();
	}
	public static void setProductList(List<String> names)
	{
		// Keeps the caller's list object itself; passing null or an empty list makes the next
		// isSupported call switch to the built-in names.
		productList=names;
	}
	public static boolean isSupported(String deviceName)
	{
		// falls back to the built-in list when none was set
		if ((productList == null) || (productList.size() == 0)) {
			// Arrays.asList returns a fixed-size view over the DockManager array, so the field
			// then shares that array rather than holding a copy.
			productList = Arrays.asList(DockManager.deviceNames);
		}
		// Matching is exact and case-sensitive, because List.contains compares with String.equals.
		return productList.contains(deviceName);
	}
	public static boolean isGimbal(String product)
	{
		// Accepts three labels, including "Gimbal-D1", which isGimbalChosen below does not accept.
		if (("Gimbal".equals(product)) || ("Gimbal-D1".equals(product)) || ("Gimbal_NoRemote".equals(product)))
			return true;
		return false;
	}
	public static void setSecondaryProductList(List<String> names)
	{
		secondaryProductList = names;
	}
	public static boolean isSecondarySupported(String deviceName)
	{
		if ((secondaryProductList == null) || (secondaryProductList.size() == 0)) {
			// Uses the same lazy fallback as isSupported, but with DockManager's secondary names,
			// and keeps the result in the field for later calls.
			secondaryProductList = Arrays.asList(DockManager.secondaryDeviceNames);
		}
		return secondaryProductList.contains(deviceName);
	}
	// maps a supported device name to its product family, or null
	public static String normalizeProduct(String deviceName)
	{
		// Stays null when the name is unsupported, or when it is supported but matches none of the
		// branches below.
		String product=null;
		// For example, a name absent from the supported list returns null even if it would match a
		// branch below, so the support check gates every mapping.
		if (ProductCatalog.isSupported(deviceName)) {
			if ("FieBot-Dock".equals(deviceName)) {
				product = "Fiebot";
			} else if ("Gimbal-Dock".equalsIgnoreCase(deviceName)
	    			||"AFI".equalsIgnoreCase(deviceName)
	    			||"GIMBAL_22".equalsIgnoreCase(deviceName)
	    			||"Gimbal-Dock2".equalsIgnoreCase(deviceName)
					||"SwiftCam-Live".equalsIgnoreCase(deviceName)
					||"RK-S8".equalsIgnoreCase(deviceName)
					||"SP-G6".equalsIgnoreCase(deviceName)
					||"PinChuang".equalsIgnoreCase(deviceName)
					||"wewow".equalsIgnoreCase(deviceName)
					||"sunfly".equalsIgnoreCase(deviceName)
					||"SUNFLY".equalsIgnoreCase(deviceName)
					||"AFI-V3".equalsIgnoreCase(deviceName)
					||"ZMO-GIMBAL".equalsIgnoreCase(deviceName)) {
	        // Only this branch compares without regard to case. Every other branch needs the exact
	        // spelling, so a name in a different case that passes isSupported falls through to
	        // null.
	        product="Gimbal";
	      } else if ("Genie-Dock".equals(deviceName)) {
				product = "Genie_Ading";
			} else if ("GenieIR-Dock".equals(deviceName)||"Genie-Dock3".equals(deviceName)) {
				product = "GenieIR";
			} else if (("Genie-AFu2".equals(deviceName)) || ("A-Fu".equals(deviceName))) {
				product = "A-Fu";
			}else if (("Stick-Robot".equals(deviceName)) || ("WONEW BR17-BLE".equals(deviceName))
	                || ("Wonew BR17-BLE".equals(deviceName))||("Smart SelfieStick".equals(deviceName))||
	                ("Lumi Elfi".equals(deviceName))||("Selfie_Stick_BLE".equals(deviceName))
	                ||("Stick-RobotS".equals(deviceName))||("i-Smile_BLE".equals(deviceName))) {
				product = "Selfie-Stick";
			}  else if (("Genie-Dock2".equals(deviceName)) 
					|| ("X Selfie-Dock".equals(deviceName)) 
					|| ("Picbot-Dock".equals(deviceName))
	                || ("Picbot-Dock-BLE".equals(deviceName)) || (" Picbot-Dock-BLE".equals(deviceName))
	                ||("FM360-Dock".equals(deviceName))
	                ||("S-photo-S".equals(deviceName))){
				product = "GenieRF";
			} else if (("FieBot-Dock2L".equals(deviceName)) || ("FieBot-Dock2".equals(deviceName))) {
				product = "Fiebot2L";
			}else if ("Gimbal-D1".equals(deviceName)) {
			      product = "Gimbal-D1";
			    }
		}
		return product;
	}
	public static boolean isGimbalChosen(Context context)
	{
		boolean result=false;
		String choiceProduct=getChoiceProduct(context);
		// Only two labels count here, so a stored "Gimbal-D1" gives false, unlike
		// isChosenGimbalFamily.
		if (("Gimbal".equals(choiceProduct)) || ("Gimbal_NoRemote".equals(choiceProduct))) {
			result=true;
		}
		return result;
	}

	public static boolean isGimbalD1(String product) {
		if ("Gimbal-D1".equals(product)) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean isFiebot(String product)
	{
		if (("Fiebot".equals(product)) || ("Fiebot2L".equals(product))) {
			return true;
		}
		
			return false;
	}

	/**
	 * True when the chosen product is one of the secondary products.
	 */
	public static boolean isAlternateProductChosen(Context context) {
		// True only when the stored string appears in the secondary list, which is loaded lazily
		// as in isSecondarySupported.
		return isSecondarySupported(getChoiceProduct(context));
	}

	public static boolean isChosenGimbalFamily(Context context) {
		return isGimbal(getChoiceProduct(context));
	}

	public static boolean isFiebotChosen(Context context) {
		return isFiebot(getChoiceProduct(context));
	}

	public static boolean isStick(String product)
	{
		if (("Selfie-Stick".equals(product)) || ("Stick-Agan".equals(product))) {
			return true;
		}
		else {
			return false;
		}
	}
	public static boolean isStickChosen(Context context)
	{
		return isStick(getChoiceProduct(context));
	}
}
