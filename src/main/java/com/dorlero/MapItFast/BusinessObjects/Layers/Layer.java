/*
 * Holds basic layer metadata and doubles as its own Comparator, ordering layers by Title.
 */
package com.dorlero.MapItFast.BusinessObjects.Layers;

import java.util.Comparator;

public class Layer implements Comparator<Layer>
{
	public Integer LayerId;
	public String Title;
	public String Description;
	public Boolean IsVector;
	public Integer Version;
	public Boolean IsViewing;

	/**
	 * Builds a debug string such as "Layer {{LayerId: 3}{Title: Roads}}" from LayerId, Title,
	 * Description, IsVector and Version, skipping null ones.
	 */
	public String ToString()
	{
		StringBuilder out = new StringBuilder();

		out.append("Layer {");

		if (LayerId != null)
			out.append(String.format("{LayerId: %s}", LayerId.toString()));

		if (Title != null)
			out.append(String.format("{Title: %s}", Title));

		if (Description != null)
			out.append(String.format("{Description: %s}", Description));

		if (IsVector != null)
			out.append(String.format("{IsVector: %s}", IsVector.toString()));

		if (Version != null)
			out.append(String.format("{Version: %s}", Version.toString()));

		out.append("}");

		return out.toString();
	}

	/**
	 * Returns the bare Title, which is null when unset.
	 */
	@Override
	public String toString()
	{
		return Title;
	}

	/**
	 * Orders by case-sensitive String.compareTo, so "Zed" sorts before "alpha"; a null Title in
	 * either layer throws NullPointerException. Any Layer instance can serve as the comparator.
	 */
	@Override
	public int compare(Layer l1, Layer l2)
	{
		return l1.Title.compareTo(l2.Title);
	}

}
