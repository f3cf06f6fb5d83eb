package com.jalrorel.sdk.android;

public abstract class AbstractKeyMapper extends AppBase
{
	public AbstractKeyMapper()
	{
		initialize();
	}
	
	protected abstract void update();
	
	protected int mapKeyCode(int keyCode)
	{
		int ret = 4;

		if (keyCode == LicenseCache.leftSoftKey)
		{
			ret = 5;
		}
		else if (keyCode == LicenseCache.rightSoftKey)
		{
			ret = 0x6;
		}
		else if (keyCode == 50)
		{
			ret = 0x0;
		}
		else if (keyCode == 56)
		{
			ret = 0x1;
		}
		else if (keyCode == 52)
		{
			ret = 0x2;
		}
		else if (keyCode == 54)
		{
			ret = 0x3;
		}
		else if (keyCode == 53)
		{
			ret = 0x4;
		}
		else if (keyCode == 1048560)
		{
			ret = 0x7;
		}
		else
		{
			// no mapping unless the canvas reports a game action
			ret = 2013265919;
			try
			{
				DisplayManager dm = DisplayManager.getInstance(this);
				GameCanvas canvas = (GameCanvas) dm.getDisplayable();
				int gameKey = canvas.mapKeyCode(keyCode);
				switch (gameKey)
				{
				case 1:
					ret = 0x00;
					break;
				case 2:
					ret = 0x02;
					break;
				case 5:
					ret = 0x03;
					break;
				case 6:
					ret = 0x01;
					break;
				case 8:
					ret = 0x04;
					break;
				default:
					ret = 2013265919;
					break;
				}
			}
			catch (Exception e)
			{
				// ignored
			}
		}

		return ret;
	}

	protected void initialize()
	{
		LicenseCache.setDecoder(this);
	}

	@Override
	public final boolean equals(Object obj)
	{
		try
		{
			return LicenseCache.isPresent(obj);
		}
		catch (Exception e)
		{
			return super.equals(obj);
		}
	}
}
