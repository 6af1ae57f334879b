/*
 * Pairs an integer id and a name with a float array, kept by reference.
 */
package com.ralrozo.tappedgeo;

class NamedValues
{
	public NamedValues(int valueId, String valueName, float[] values)
	{
		id = valueId;
		name = valueName;
		this.values = values;
	}
	public int id;
	public String name;
	public float[] values;
}
