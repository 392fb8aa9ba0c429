/*
 * One shortcut cell: the command sent on click, a Base64 image, and an image resource id where -1
 * means the Base64 image is drawn.
 */
package com.zendavik.linuxcontrolcenterbase.activities;

public class WidgetItem
{

	private String cmd;
	private String img;
	private int imgRes;

	public WidgetItem(String cmd, String img, int imgRes)
	{
		this.cmd = cmd;
		this.img = img;
		this.imgRes = imgRes;
	}

	public String getCommand()
	{
		return cmd;
	}

	public String getImage()
	{
		return img;
	}

	public int getImgRes()
	{
		return imgRes;
	}
}
