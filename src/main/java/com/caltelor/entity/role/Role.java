/*
 * Holds one synchronisation rule: its id, description, sync type, order number and the ordered
 * list of RoleTable definitions it reads from and writes to. Table order is insertion order, and
 * callers rely on it: the tests take getTableList().get(0) as the top table, and PublicMethodTest
 * builds its rule by adding table 1 before table 2. addTable drops null, and setTableList replaces
 * the list object rather than copying it.
 */
package com.caltelor.entity.role;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务规则定义
 */
public class Role {
	/**业务编号*/
	private String roleid;
	/**业务描述*/
	private String roleDesc;
	/**同步类型*/
	private int synType;
	/**排序号*/
	private int orderby;
	/**业务规则数据表清单*/
	private List<RoleTable> tableList = new ArrayList<RoleTable>(0);
	
	public String getRoleid() {
		return roleid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public String getRoleDesc() {
		return roleDesc;
	}
	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}
	public int getSynType() {
		return synType;
	}
	public void setSynType(int synType) {
		this.synType = synType;
	}
	public int getOrderby() {
		return orderby;
	}
	public void setOrderby(int orderby) {
		this.orderby = orderby;
	}
	public List<RoleTable> getTableList() {
		return tableList;
	}
	public void setTableList(List<RoleTable> tableList) {
		this.tableList = tableList;
	}
	
	/**
	 * Null tables are skipped.
	 */
	public void addTable(RoleTable table){
		if (table != null){
			this.tableList.add(table);
		}
	}
}
