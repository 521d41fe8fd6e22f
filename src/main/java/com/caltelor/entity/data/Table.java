/*
 * Models one synchronised table as a tree: a list of rows, each a list of fields, plus child
 * tables that are themselves Table objects with their own rows and children. tableid carries the
 * order number of the matching rule table. The add methods append in call order and drop null,
 * while the setters replace the list object itself, so later adds go into the caller's list.
 */
package com.caltelor.entity.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步数据表
 */
public class Table {
	/**表标识号，即业务规则数据表的排序号*/
	private String tableid;
	/**表名称*/
	private String tableName;
	/**数据行清单*/
	private List<Row> rows = new ArrayList<Row>(0);
	/**子表数据*/
	private List<Table> subTableList = new ArrayList<Table>(0);
	
	public String getTableid() {
		return tableid;
	}
	public void setTableid(String tableid) {
		this.tableid = tableid;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public List<Row> getRows() {
		return rows;
	}
	public void setRows(List<Row> rows) {
		this.rows = rows;
	}
	
	/**
	 * Null rows are skipped.
	 */
	public void addRows(Row row){
		if (row != null){
			this.rows.add(row);
		}
	}
	
	public List<Table> getSubTableList() {
		return subTableList;
	}
	public void setSubTableList(List<Table> subTableList) {
		this.subTableList = subTableList;
	}
	
	/**
	 * Null tables are skipped.
	 */
	public void addSubTable(Table table){
		if (table != null){
			this.subTableList.add(table);
		}
	}
}
