/*
 * Holds a resource id and a slash-separated label, splits the label into group name, function name
 * and an add flag, and sorts rows by label ignoring case.
 */
package com.prinotra.smart3;

public class FunctionRowModel implements Comparable<Object>
{
	public int resid;
	public String label;
	public String groupName;
	public String functionName;
	public boolean canAdd;

	public FunctionRowModel(int resid, String label)
	{
		this.resid = resid;
		this.label = label;

		// Missing parts stay null, e.g. "Motor/Speed" gives canAdd false. Only a third part
		// reading true, ignoring case, sets canAdd.
		try {
			this.groupName = label.split("/")[0];
		} catch(Exception e) {
		}
		try {
			this.functionName = label.split("/")[1];
		} catch(Exception e) {
		}
		try {
			this.canAdd = Boolean.parseBoolean(label.split("/")[2]);
		} catch(Exception e) {
			this.canAdd = false;
		}
	}

	@Override
	public String toString()
	{
		// The function grid's adapter reads the group and function names from this label.
		return label;
	}

	@Override
	public int compareTo(Object o)
	{
		return String.valueOf(this.label).compareToIgnoreCase(String.valueOf(((FunctionRowModel)o).label));
	}
}
