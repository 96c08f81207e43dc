package com.welmerex.gaea.client.html.model;

/** Stand-in for the gaea page engine's constants: attribute ids to attribute names. */
public class HtmlConst {

	public static String attrIdToName(int id) {
		switch (id) {
		case 200: return "name";
		case 228: return "id";
		case 244: return "hreffirst";
		case 247: return "hrefnext";
		case 248: return "baseurl";
		case 249: return "totalpage";
		case 250: return "curpage";
		case 660: return "icount";
		case 661: return "idesc";
		case 662: return "ipaths";
		case 663: return "idescs";
		default: return null;
		}
	}
}
