/*
 * Plain data holder: an id plus store_id and dealer_id strings.
 */
package com.wellavan.lightapp.kehu.model;

public class CMRelation {

	public String id;
	
	public String store_id;
	public String dealer_id;
}
