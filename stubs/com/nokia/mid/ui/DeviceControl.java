// Stand-in for the Nokia device API's DeviceControl, which Maven Central does not serve: it
// vibrates no device and prints its two arguments, so a run shows that it was reached.
package com.nokia.mid.ui;

public class DeviceControl
{
	public static void startVibra(int frequency, long duration)
	{
		System.out.println("DeviceControl.startVibra " + frequency + " " + duration);
	}
}
