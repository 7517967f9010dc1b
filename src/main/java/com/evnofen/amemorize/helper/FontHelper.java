/*
 * Loads typefaces from the app's assets for text views, one static method per font, each taking a
 * Context to reach both the asset manager and the string resource holding that font's asset path.
 */
package com.evnofen.amemorize.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.evnofen.amemorize.R;

/**
 * Holds no state: each getter builds a new Typeface with createFromAsset on every call, so the
 * export screen, which calls several getters each time it sets up its view, reloads those font
 * files each time.
 */
public class FontHelper {

	public static Typeface getTrafficRegular(Context mContext)
	{
		// The asset path is read from a string resource, so moving a font file in assets only
		// needs that string changed.
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.traffic_regular));
		return myTypeface;
	}
	
	public static Typeface getRobotoBlack(Context mContext)
	{
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.roboto_black));
		return myTypeface;
	}
	
	public static Typeface getRobotoBold(Context mContext)
	{
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.roboto_bold));
		return myTypeface;
	}
	
	public static Typeface getRobotoBoldCondensed(Context mContext)
	{
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.roboto_bold_condensed));
		return myTypeface;
	}
	
	
	public static Typeface getRobotoCondensed(Context mContext)
	{
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.roboto_condensed));
		return myTypeface;
	}
	
	
	public static Typeface getRobotoLight(Context mContext)
	{
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.roboto_light));
		return myTypeface;
	}
	
	
	public static Typeface getRobotoMedium(Context mContext)
	{
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.roboto_medium));
		return myTypeface;
	}
	
	
	/**
	 * Same pattern as the other getters; only the resource string read differs.
	 */
	public static Typeface getRobotoRegular(Context mContext)
	{
		Typeface myTypeface =
				Typeface.createFromAsset(mContext.getAssets(),
						mContext.getResources().getString(R.string.roboto_regular));
		return myTypeface;
	}
	
	
}
