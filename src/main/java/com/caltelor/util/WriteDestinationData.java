/*
 * Writes tables read from the source into destination tables within one transaction.
 * excuteUpdateRoleTable flattens the RoleTable tree into a map keyed by oderid and flattens the
 * data tables into a list, parents before children. It then runs excuteUpdateTable for each table
 * on a single DataBase. For each row, getUpdateType counts destination rows with the same key
 * values, and the count chooses between an INSERT and an UPDATE, both built from the RoleTable
 * field list. Row fields are read by position, so each row must list them in field-list order.
 */
package com.caltelor.util;

import com.caltelor.entity.data.Field;
import com.caltelor.entity.data.Row;
import com.caltelor.entity.data.Table;
import com.caltelor.entity.role.Role;
import com.caltelor.entity.role.RoleTable;
import com.caltelor.entity.role.RoleTableField;
import com.caltelor.util.db.DataBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WriteDestinationData {
   
	/**
	 * Any exception from any table rolls back all writes so far, closes the connection and is
	 * rethrown. A failed rollback is only printed, so the original exception still reaches the
	 * caller.
	 */
	public static void excuteUpdateRoleTable(Role role,Collection<Table> tabledata) throws Exception{
		Map<String,RoleTable> roletables = new HashMap<String,RoleTable>(0);
		//获得所有的RoleTable并放入map中
		for(int i=0;i<role.getTableList().size();i++){
			// Keys are oderids, which is what getTableid() holds on tables built by
			// ReadSourceData; a repeated oderid keeps the last RoleTable put.
			roletables.put(role.getTableList().get(i).getOderid(), role.getTableList().get(i));
			getSubRoleTable(roletables,role.getTableList().get(i)); 
		}
		List<Table> tables = new ArrayList<Table>(0);
		//递归获得所有Table放入list中
		Iterator<Table> it = tabledata.iterator();
		while(it.hasNext()){
			Table t = it.next();
			tables.add(t);
			// Pre-order traversal adds each parent before its children, so parent rows are written
			// before child rows.
			getSubTable(tables,t);
		}
		//循环所有的Table，根据设置的样式多表进行更新
		DataBase db = new DataBase();
		try {
			// With auto-commit off, all tables form one transaction; auto-commit is switched back
			// on only after a successful commit.
			db.setAutoCommit(false);
			for(int i=0;i<tables.size();i++){
				Table t = tables.get(i);
				excuteUpdateTable(db,roletables.get(t.getTableid()),t);
			}
			db.commit();
			db.setAutoCommit(true);
			db.close();
		} catch (Exception e) {
			try {
				db.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			db.close();
			throw e;
		}
	}
	/**
	 * 递归获得所有的子表样式
	 * @param roletables
	 * @param rt
	 */
	private static void getSubRoleTable(Map<String,RoleTable> roletables,RoleTable rt){
		for(int i=0;i<rt.getSubTableList().size();i++){
			roletables.put(rt.getSubTableList().get(i).getOderid(), rt.getSubTableList().get(i));
			getSubRoleTable(roletables,rt.getSubTableList().get(i)); 
		}
	}
	/**
	 * 递归获得所有的子表
	 * @param tables
	 * @param t
	 */
	private static void getSubTable(List<Table> tables,Table t){
		for(int i=0;i<t.getSubTableList().size();i++){
			tables.add(t.getSubTableList().get(i));
			getSubTable(tables,t.getSubTableList().get(i));
		}
	}
	/**
	 * 执行数据更新
	 * @param db 数据库连接 不负责回退、关闭
	 * @param roleTable 样式
	 * @param tableData 数据
	 * @throws Exception
	 */
	public static void excuteUpdateTable(DataBase db,RoleTable roleTable,Table tableData) throws Exception{
		List<Row> rows = tableData.getRows();
		for(int i=0;i<rows.size();i++){
			Row row = rows.get(i);
			String sql = "";
			// The choice is made separately for each row, by a query run just before that row is
			// written.
			int type = getUpdateType(db,roleTable,row);
			PreparedStatement ps = null;
			if(type==0){
				sql = getInsertSql(roleTable,row);
				System.out.println("insert sql:"+sql);
				ps = db.getPreparedStatement(sql);
				setPreparedStatementParameters(ps,roleTable,row);
				ps.executeUpdate();
			}else{
				sql = getUpdateSql(roleTable,row);
				System.out.println("update sql:"+sql);
				ps = db.getPreparedStatement(sql);
				setPreparedStatementParameters(ps,roleTable,row);
				// The UPDATE has one placeholder per field in SET, then one per key field, so key
				// binding starts after them. With three fields where the first is the key, SET
				// a=?,b=?,c=? takes 1 to 3 and WHERE a=? takes 4.
				setKeyParameters(ps,roleTable,row,roleTable.getFieldList().size()+1);
				ps.executeUpdate();
			}
			ps.close();
		}
	}
	/**
	 * 查看是插入还是更新
	 * @param roleTable 样式
	 * @param dataRow 数据
	 * @return 0 插入，大于0 更新
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	private static int getUpdateType(DataBase db,RoleTable roleTable,Row dataRow) throws SQLException, ClassNotFoundException{
		// Only CHAR and numeric key types add a condition, the same filter setKeyParameters uses,
		// so placeholders and bound values stay matched. With no key field the query counts every
		// row, so any non-empty destination table makes the row an update.
		String sql = "SELECT COUNT(*) FROM "+roleTable.getDestinationTableName()+" WHERE 1=1";
		List<RoleTableField> fieldList = roleTable.getFieldList();
		for(int i=0;i<fieldList.size();i++){
			RoleTableField rtf = fieldList.get(i);
			//设置所有主键条件作为查询条件
			if(Field.PKFIELD.equalsIgnoreCase(rtf.getIspk())){
				if(Field.CHAR.equalsIgnoreCase(rtf.getDestinationFieldType())){
					sql +=" AND " + rtf.getDestinationFieldName()+"=?";
				}else if(Field.INTEGER.equalsIgnoreCase(rtf.getDestinationFieldType()) 
						|| Field.NUMBER.equalsIgnoreCase(rtf.getDestinationFieldType())
						|| Field.FLOAT.equalsIgnoreCase(rtf.getDestinationFieldType())
						|| Field.REAL.equalsIgnoreCase(rtf.getDestinationFieldType())){
					sql +=" AND " + rtf.getDestinationFieldName()+"=?";
				}
			}
		}
		PreparedStatement ps = db.getPreparedStatement(sql);
		setKeyParameters(ps,roleTable,dataRow,1);
		ResultSet rs = ps.executeQuery();
		int ret = 0;
		// COUNT(*) returns a single row; ret stays 0 only when no matching row exists.
		if(rs.next()){
			ret = rs.getInt(1);
		}
		rs.close();
		ps.close();
		return ret;
	}
	/**
	 * 生成插入的SQL语句
	 * @param roleTable 表样式
	 * @param dataRow 数据
	 * @return 插入用的sql语句
	 */
	private static String getInsertSql(RoleTable roleTable,Row dataRow){
		// Produces "INSERT INTO d (a,b) VALUES (?,?)" with one placeholder per field in field-list
		// order, matching setPreparedStatementParameters.
		String retSql = "INSERT INTO "+roleTable.getDestinationTableName()+" (";
		String strCols = "";
		String strValues = "";
		List<RoleTableField> fields = roleTable.getFieldList();
		for(int i=0;i<fields.size();i++){
			RoleTableField rtf = fields.get(i);
			if(i==0){
				strCols +=rtf.getDestinationFieldName();
				strValues +="?";
			}else{
				strCols +=","+rtf.getDestinationFieldName();
				strValues +=",?";
			}
		}
		retSql +=strCols+")"+" VALUES ("+strValues+")";
		return retSql;
	}
	/**
	 * 生成更新的SQL语句
	 * @param roleTable 表样式
	 * @param dataRow 数据
	 * @return 更新用的sql语句
	 */
	private static String getUpdateSql(RoleTable roleTable,Row dataRow){
		// SET lists every field, keys included, so a key column is rewritten with its own value;
		// WHERE uses the same key filter as getUpdateType.
		String retSql = "UPDATE "+roleTable.getDestinationTableName()+" SET ";
		String whereSql = " WHERE 1=1";
		List<RoleTableField> fields = roleTable.getFieldList();
		for(int i=0;i<fields.size();i++){
			RoleTableField rtf = fields.get(i);
			if(i==0){
				retSql +=rtf.getDestinationFieldName()+"=?";
			}else{
				retSql +=","+rtf.getDestinationFieldName()+"=?";
			}
			//设置所有主键条件作为查询条件
			if(Field.PKFIELD.equalsIgnoreCase(rtf.getIspk())){
				if(Field.CHAR.equalsIgnoreCase(rtf.getDestinationFieldType())){
					whereSql +=" AND " + rtf.getDestinationFieldName()+"=?";
				}else if(Field.INTEGER.equalsIgnoreCase(rtf.getDestinationFieldType()) 
						|| Field.NUMBER.equalsIgnoreCase(rtf.getDestinationFieldType())
						|| Field.FLOAT.equalsIgnoreCase(rtf.getDestinationFieldType())
						|| Field.REAL.equalsIgnoreCase(rtf.getDestinationFieldType())){
					whereSql +=" AND " + rtf.getDestinationFieldName()+"=?";
				}
			}
		}
		retSql += whereSql;
		return retSql;
	}
	/**
	 * 为预处理对象设置参数
	 * @param ps 预处理对象
	 * @param roleTable 样式
	 * @param dataRow 数据
	 * @throws SQLException 
	 */
	private static void setPreparedStatementParameters(PreparedStatement ps,RoleTable roleTable,Row dataRow) throws SQLException{
		List<RoleTableField> fields = roleTable.getFieldList();
		for(int i=0;i<fields.size();i++){
			// Field i of the row pairs with field i of the role table, and each value is converted
			// to the destination type, which may differ from the source type it was read with.
			Object value = PublicMethod.stringToObject(dataRow.getFields().get(i).getFieldValue(), fields.get(i).getDestinationFieldType());
			ps.setObject(i+1, value);
		}
	}
	/**
	 * 为预处理对象设置主键条件参数
	 * @param ps 预处理对象
	 * @param roleTable 样式
	 * @param dataRow 数据
	 * @param start 起始参数位置
	 * @throws SQLException 
	 */
	private static void setKeyParameters(PreparedStatement ps,RoleTable roleTable,Row dataRow,int start) throws SQLException{
		List<RoleTableField> fields = roleTable.getFieldList();
		// start lets key values follow other placeholders: 1 for the COUNT query, and the field
		// count plus one for the UPDATE.
		int index = start;
		for(int i=0;i<fields.size();i++){
			RoleTableField rtf = fields.get(i);
			if(Field.PKFIELD.equalsIgnoreCase(rtf.getIspk())){
				if(Field.CHAR.equalsIgnoreCase(rtf.getDestinationFieldType())){
					ps.setObject(index++, String.valueOf(dataRow.getFields().get(i).getFieldValue()));
				}else if(Field.INTEGER.equalsIgnoreCase(rtf.getDestinationFieldType()) 
						|| Field.NUMBER.equalsIgnoreCase(rtf.getDestinationFieldType())
						|| Field.FLOAT.equalsIgnoreCase(rtf.getDestinationFieldType())
						|| Field.REAL.equalsIgnoreCase(rtf.getDestinationFieldType())){
					ps.setObject(index++, PublicMethod.stringToObject(dataRow.getFields().get(i).getFieldValue(), rtf.getDestinationFieldType()));
				}
			}
		}
	}
	
}
