package com.lidroid.xutils.db.sqlite;

/** Stand-in for xUtils' query builder: which table to read and in which order. */
public class Selector {
	private final Class<?> entityType;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = orderBy == null ? "" : orderBy + ", ";
		orderBy += column + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The ORDER BY clause without the keywords, or null when none was asked for. */
	public String getOrderBy() {
		return orderBy;
	}
}
