package com.ellavik.adapter;

public class BlackberryAdapter extends BaseDeviceCapability
{
	public String getParamString ()
	{
		// This is the only adapter that returns a non-empty parameter string.
		return ";deviceside=true";
	}

	public String getMemoryCardPath ()
	{
		String mc = super.getMemoryCardPath();
		if (mc == null)
		{
			// Fallback used only when the memory card property is absent.
			mc = "file:///SDCard/";
		}
		return mc;
	}
}
