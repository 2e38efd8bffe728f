/*
 * Holds one statistic as strings; getLabel prefers the localized title found by name and falls
 * back to the stored label.
 */
package com.obsavan.fifa14tracker;

public class StatisticItem
{
	public String name;
	public String label;
	public String value;
	public String type;
	
	public StatisticItem() {}
	
	public StatisticItem(String pName, String pLabel, String pValue)
	{
		name = pName;
		label = pLabel;
		value = pValue;
	}
	
	public String getLabel()
	{
		// A null result means the name has no entry in the localizer's map.
		String translatedLabel = StatsLocalizer.getInstance().getLocalizedTitle(name);
		
		if (translatedLabel == null)
		{
			translatedLabel = label;
		}
		
		return translatedLabel;
	}
}
