/*
 * Serializable node of a filter tree: an id, a name and a list of child items nested the same way.
 */
package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CMFilterItem implements Serializable {

	private static final long serialVersionUID = -3830708916002523576L;
	
	public String id;
	public String name;
	/**
	 * Starts out empty rather than null, so new items report zero children.
	 */
	public ArrayList<CMFilterItem> childList = new ArrayList<CMFilterItem>(1);

}
